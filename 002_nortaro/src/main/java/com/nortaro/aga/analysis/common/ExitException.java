/*
 * An unchecked exception that carries a process exit code, where zero counts as non-fatal: isFatal
 * and rethrowIfFatal both compare the code with zero, and rethrowIfFatal throws this same
 * instance.
 */
package com.nortaro.aga.analysis.common;

public class ExitException extends RuntimeException {

    private static final long serialVersionUID = 6121195719757025041L;

    private int exitCode;
    
    public ExitException(int exitCode, Throwable cause){
        super(cause);
        this.exitCode = exitCode;
    }

    public ExitException(int exitCode, String message) {
        super(message);
        this.exitCode = exitCode;
    }

    public int getExitCode(){
        return exitCode;
    }
    
    public boolean isFatal(){
        return exitCode != 0;
    }
    
    public void rethrowIfFatal() throws ExitException {
        if (exitCode != 0 ){
            throw this;
        }
    }



}
