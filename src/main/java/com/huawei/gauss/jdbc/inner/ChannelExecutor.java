/*
 * Runs an ordered list of ChannelHandler objects over one context in two passes: preProcess walks
 * forward until a handler answers RETURN or the list ends, then postProcess walks back over every
 * handler reached, the stopping one included. A failure in either pass stores the throwable on the
 * context, lets earlier handlers react through catchExeption in reverse order, and then rethrows
 * whatever exception the context holds at that point.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * zenith channel executor
 *
 */
public abstract class ChannelExecutor {
    /**
     * channel handlers
     */
    protected List<ChannelHandler> channelHandlers = new ArrayList<ChannelHandler>();

    /**
     * execute handlers
     *
     * @param context channel context
     * @throws SQLException SQLException
     */
    public void execute(DefaultCHandlerContext<?> context) throws SQLException {
        ListIterator<ChannelHandler> channelHandlerIter = channelHandlers.listIterator();
        while (channelHandlerIter.hasNext()) {
            try {
                // On RETURN the loop breaks with the cursor just past this handler, so the reverse
                // walk below starts with this same handler.
                if (context.preProcess(channelHandlerIter.next()) != CHandlerContext.ProcessState.RETURN) {
                    continue;
                }
                break;
            } catch (Throwable e) {
                // The handler whose preProcess threw also gets catchExeption first, since
                // previous() returns the element next() just gave.
                processException(channelHandlerIter, context, e);
                throw context.getException();
            }
        }

        while (channelHandlerIter.hasPrevious()) {
            try {
                context.postProcess(channelHandlerIter.previous());
            } catch (Throwable e) {
                // In this pass the failing handler came from previous(), so only the handlers
                // before it get catchExeption.
                processException(channelHandlerIter, context, e);
                throw context.getException();
            }
        }
    }

    public List<ChannelHandler> getChannelHandlers() {
        return channelHandlers;
    }

    public void setChannelHandlers(List<ChannelHandler> channelHandlers) {
        this.channelHandlers = channelHandlers;
    }

    /**
     * record the exception and let the already visited handlers handle it in reverse order.
     *
     * @param channelHandlerIter handler iterator
     * @param context channel context
     * @param exception exception thrown
     */
    private void processException(ListIterator<ChannelHandler> channelHandlerIter, DefaultCHandlerContext<?> context, Throwable exception) {
        context.setException(exception);

        while (channelHandlerIter.hasPrevious()) {
            try {
                channelHandlerIter.previous().catchExeption(context);
            } catch (Throwable e) {
                // A failure inside catchExeption replaces the stored exception, so the last one
                // recorded is the one rethrown.
                context.setException(e);
            }
        }
    }

}
