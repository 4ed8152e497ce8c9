// Stand-in for the host server: the persistence's transaction manager. A transaction begun on a
// thread holds one database connection; until commit or rollback, RelationalAPI hands that
// connection to every persistence call on the thread, with the calls' own commit, rollback,
// auto-commit and close ignored, so commit and rollback act on every write since begin.
package com.adventnet.db.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public final class HostTransactionManager implements TransactionManager {

    public static final HostTransactionManager INSTANCE = new HostTransactionManager();
    private static final Set<String> TRANSACTION_CALLS = Set.of("close", "commit", "rollback", "setAutoCommit");

    /** The open connection of this thread's transaction and its shared view. */
    private final ThreadLocal<Connection[]> current = new ThreadLocal<>();

    private HostTransactionManager() {
    }

    /** The connection the calls on this thread share, or null outside a transaction. */
    Connection joined() {
        Connection[] transaction = current.get();
        return transaction == null ? null : transaction[1];
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (current.get() != null) {
            throw new NotSupportedException("A transaction is already active on this thread");
        }
        try {
            Connection con = RelationalAPI.getInstance().getConnection();
            con.setAutoCommit(false);
            Connection shared = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                    (proxy, method, args) -> {
                        if (TRANSACTION_CALLS.contains(method.getName())) {
                            return null;
                        }
                        try {
                            return method.invoke(con, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            current.set(new Connection[] {con, shared});
        } catch (SQLException e) {
            throw (SystemException) new SystemException("Cannot open a connection: " + e.getMessage()).initCause(e);
        }
    }

    @Override
    public void commit() throws SystemException {
        end(true);
    }

    @Override
    public void rollback() throws SystemException {
        end(false);
    }

    private void end(boolean commit) throws SystemException {
        Connection[] transaction = current.get();
        if (transaction == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        current.remove();
        try (Connection con = transaction[0]) {
            if (commit) {
                con.commit();
            } else {
                con.rollback();
            }
        } catch (SQLException e) {
            throw (SystemException) new SystemException("Cannot end the transaction: " + e.getMessage()).initCause(e);
        }
    }

    @Override
    public int getStatus() {
        return current.get() == null ? Status.STATUS_NO_TRANSACTION : Status.STATUS_ACTIVE;
    }

    @Override
    public Transaction getTransaction() {
        return null;
    }

    @Override
    public void resume(Transaction transaction) {
    }

    @Override
    public void setRollbackOnly() {
    }

    @Override
    public void setTransactionTimeout(int seconds) {
    }

    @Override
    public Transaction suspend() {
        return null;
    }
}
