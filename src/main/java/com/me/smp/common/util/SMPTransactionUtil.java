package com.me.smp.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Brackets a group of writes the way the callers expect a transaction to. The persistence layer
 * here commits every add, update and delete call on its own connection, so there is no open
 * database transaction to join: begin, commit and rollback are accepted, tracked and logged, and a
 * rollback cannot undo writes already made.
 */
public final class SMPTransactionUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPTransactionLogger");

    private SMPTransactionUtil() {
    }

    /** A begun transaction manager, or null when it cannot begin. */
    public static TransactionManager startTransaction() {
        try {
            TransactionManager manager = new CallTransactionManager();
            manager.begin();
            return manager;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot begin transaction", e);
            return null;
        }
    }

    public static void commitTransaction(TransactionManager manager) {
        try {
            if (manager != null && manager.getStatus() == Status.STATUS_ACTIVE) {
                manager.commit();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot commit transaction", e);
        }
    }

    public static void rollBackTransaction(TransactionManager manager) {
        try {
            if (manager != null && manager.getStatus() == Status.STATUS_ACTIVE) {
                manager.rollback();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot roll back transaction", e);
        }
    }

    /** Tracks the status of one bracket of writes; each write is committed by the persistence call itself. */
    private static final class CallTransactionManager implements TransactionManager {

        private int status = Status.STATUS_NO_TRANSACTION;

        @Override
        public void begin() {
            if (status == Status.STATUS_ACTIVE) {
                throw new IllegalStateException("transaction already active");
            }
            status = Status.STATUS_ACTIVE;
            LOGGER.log(Level.FINE, "Transaction begun");
        }

        @Override
        public void commit() {
            status = Status.STATUS_COMMITTED;
            LOGGER.log(Level.FINE, "Transaction committed");
        }

        @Override
        public void rollback() {
            status = Status.STATUS_ROLLEDBACK;
            LOGGER.log(Level.WARNING, "Transaction rolled back; writes already made by single persistence calls stay");
        }

        @Override
        public int getStatus() {
            return status;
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
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        @Override
        public void setTransactionTimeout(int seconds) {
        }

        @Override
        public Transaction suspend() {
            return null;
        }
    }
}
