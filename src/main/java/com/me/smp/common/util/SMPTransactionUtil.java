package com.me.smp.common.util;

import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Brackets a group of writes in a transaction of the persistence layer: while it is active, every
 * persistence call on the thread joins it; commit makes the writes stay and rollback undoes every
 * write since begin.
 */
public final class SMPTransactionUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPTransactionLogger");

    private SMPTransactionUtil() {
    }

    /** A begun transaction manager, or null when it cannot begin. */
    public static TransactionManager startTransaction() {
        try {
            TransactionManager manager = DataAccess.getTransactionManager();
            manager.begin();
            return manager;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot begin transaction", e);
            return null;
        }
    }

    /** A failed commit is rethrown, so the caller can roll back and report it. */
    public static void commitTransaction(TransactionManager manager) throws Exception {
        try {
            if (manager != null && manager.getStatus() == Status.STATUS_ACTIVE) {
                manager.commit();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot commit transaction", e);
            throw e;
        }
    }

    public static void rollBackTransaction(TransactionManager manager) {
        try {
            if (manager != null && (manager.getStatus() == Status.STATUS_ACTIVE
                    || manager.getStatus() == Status.STATUS_MARKED_ROLLBACK)) {
                manager.rollback();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot roll back transaction", e);
        }
    }
}
