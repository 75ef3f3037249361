/*
 * Compiles and evaluates space-separated Reverse Polish Notation formulas over doubles: compile
 * turns each token into an operator, constant or variable op, and eval runs the ops in order on
 * one stack, expecting a single value at the end. Parameters resolved at compile time become
 * constants; the rest become variables looked up again during eval.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.lang.IParam;

import java.util.ArrayList;
import java.util.Stack;

/**
 * <p>
 * Reverse Polish Notation
 *
 */
abstract public class RPNOp
{
  /**
   * Each character's index here selects the op at the same index in BINARY, so both must stay in
   * the same order.
   */
  final static String BINARY_CHARS = "+-*/"; 
  
  // 3 4 * 5 + -> (5 + (3*4))
  // 1 2 + -> (1 + 2)
  // (5 - H) * 2 -> 5 H - 2 *
  final protected String toString;
  
  protected RPNOp( String toString ) {
    this.toString = toString;
  }

  /**
   * To obtain a cannonical String representation.
   */
  @Override
  public String toString() {
    return toString;
  }

  /**
   * @param stack
   * @param params used only for Variable operands.
   */
  abstract void execute( Stack<Number> stack, IParam params );

  public static final RPNOp PLUS = new RPNOp("+") {
    @Override
    void execute(Stack<Number> stack, IParam params) {
      double d1 = stack.pop().doubleValue();
      double d2 = stack.pop().doubleValue();
      stack.push( d2 + d1 );          
    }};
    
  public static final RPNOp MINUS = new RPNOp("-") {
    @Override
    void execute(Stack<Number> stack, IParam params) {
      // The top of the stack is the right operand: for "5 3 -", d1 is 3 and d2 is 5, giving 2.
      double d1 = stack.pop().doubleValue();
      double d2 = stack.pop().doubleValue();
      stack.push( d2 - d1 );          
    }};    
  
  public static final RPNOp TIMES = new RPNOp("*") {
    @Override
    void execute(Stack<Number> stack, IParam params) {
      double d1 = stack.pop().doubleValue();
      double d2 = stack.pop().doubleValue();
      stack.push( d2 * d1 );          
    }};    
  
  public static final RPNOp DIVIDED_BY = new RPNOp("/") {
    @Override
    void execute(Stack<Number> stack, IParam params) {
      double d1 = stack.pop().doubleValue();
      double d2 = stack.pop().doubleValue();
      stack.push( d2 / d1 );          
    }};  

  static final RPNOp[] BINARY = { PLUS, MINUS, TIMES, DIVIDED_BY };
  
  public static RPNOp valueOf( String token, IParam params ) {
    final char char0 = token.charAt(0);
    
    // Single-character operators are tested first, so a lone "-" is MINUS, while "-3" does not
    // start with a digit and goes to parameter lookup or becomes a Variable.
    if( token.length()==1 ) {
      int index = BINARY_CHARS.indexOf(char0);
      if( index>=0 ) return BINARY[index];
    }
    
    if( Character.isDigit(char0) ) return new Constant( Double.valueOf( token ) );
    if( params==null ) return new Variable( token );
    
    try {
      // A failed lookup or a value that does not parse as a number leaves the token as a Variable,
      // resolved at eval time.
      return new Constant( Double.valueOf( params.getParamValue(token) ) );
    } catch( RuntimeException rte ) {
      return new Variable( token );
    }
    
  }
  
  public static ArrayList<RPNOp> compile( String formula, IParam params ) {
    // one op per space-separated token
    String[] parts = formula.split( " " );
    ArrayList<RPNOp> ops = new ArrayList<RPNOp>( parts.length );
    for( String part : parts ) ops.add( valueOf(part,params) );
    return ops;
  }
  
  public static Number eval( ArrayList<RPNOp> ops, IParam params ) {
    Stack<Number> stack = new Stack<Number>();
    
    for( RPNOp op : ops ) {
      op.execute(stack, params);
    }

    // For "3 4 * 5 +" the stack goes 3, then 3 4, then 12, then 12 5, then 17, ending with one
    // value; any other size means the formula was unbalanced.
    if( stack.size()!=1 ) throw new RuntimeException("Stack size ="+stack.size());
   
    return stack.firstElement();
  }
  
  public static Number compileAndEval( String formula, IParam params ) {
    
    ArrayList<RPNOp> ops = compile( formula, params );
 
    return eval( ops, params );
  }

  public static class Constant extends RPNOp {
    Double value;

    public Constant(Double d) {
      super( String.valueOf(d) );
      this.value = d;
    }

    @Override
    void execute(Stack<Number> stack, IParam params) {
      stack.push( value );
    }
  }

  public static class Variable extends RPNOp {
    protected Variable( String toString ) { super( "$"+toString ); }
    
    @Override
    void execute(Stack<Number> stack, IParam params) {
      stack.push(  Double.parseDouble( params.getParamValue( toString.substring(1) ) ) );
    }
  }
}
