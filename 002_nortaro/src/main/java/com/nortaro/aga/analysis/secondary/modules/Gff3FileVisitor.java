/*
 * Passes GFF3 records to a list of contexts. Contexts are registered with addContext, and a
 * context only sees records visited after it was added. visit hands each record whose start is at
 * least 1 to every context that accepts it, and writeFiles then closeFiles make every context
 * write its output and close its writer.
 */
package com.nortaro.aga.analysis.secondary.modules;

import com.nortaro.aga.analysis.common.Gff3Record;
import com.nortaro.aga.analysis.secondary.base.IRecordVisitor;
import com.nortaro.aga.analysis.secondary.context.Gff3VisitorContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gff3FileVisitor implements IRecordVisitor<Gff3Record>
{
    private List<Gff3VisitorContext> visitorContext = new ArrayList<Gff3VisitorContext>();

    public void addContext(Gff3VisitorContext ctx)
    {
        visitorContext.add(ctx);
    }

    public void visit(Gff3Record record)
    {
        // Records whose start is below 1 are dropped before any context sees them.
        if(record.getStart() < 1)
            return;

        // Each record is offered to every context, in the order the contexts were added, and
        // tabulated by those whose useRecord accepts it.
        for(Gff3VisitorContext ctx : visitorContext)
            if(ctx.useRecord(record))
                ctx.tabulateData(record);
    }

    public void writeFiles() throws IOException
    {
        for(Gff3VisitorContext ctx : visitorContext)
            ctx.writeFile();
    }

    public void closeFiles()
    {
        for(Gff3VisitorContext ctx : visitorContext)
            ctx.closeLineWriter();
    }
}
