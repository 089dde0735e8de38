/*
 * Delegates connection selection to a list of selectors and returns the first non-null Connection
 * in constructor order. It returns null when every selector returns null or when none were given.
 * Null arguments are dropped at construction. recycle is empty, so result codes are not passed on
 * to the wrapped selectors.
 */
package qrom.component.wup.transport.selector;

import java.util.ArrayList;
import java.util.List;

import qrom.component.wup.transport.route.Connection;
import qrom.component.wup.transport.route.TransportSelector;

/**
 * 节点选择器集合，所有选择器顺次选择，直到有节点被选择，或者全部选择器选择返回空.
 * 
 */
public final class CompositeSelector implements TransportSelector {

    /** 选择器列表 */
    private List<TransportSelector> selectors =new ArrayList<TransportSelector>();

    /**
     * 选择器集合的构造函数.
     * @param args 选择器列表
     */
    public CompositeSelector(TransportSelector... args) {
        for (TransportSelector selector : args) {
            if (selector != null) {
                selectors.add(selector);
            }
        }
    }

    @Override
  public final Connection select() {
        // Order sets priority, so a selector listed earlier wins whenever it returns a connection.
        for (TransportSelector selector : selectors) {
            Connection connection = selector.select();
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    @Override
  public final void recycle(Connection connection, int resultCode) {
    }

}
