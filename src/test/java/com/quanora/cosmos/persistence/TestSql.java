/*
 * Each helper opens its own session from the SQL provider's session factory and closes it in a
 * finally block, so no session outlives the call. execute and save run all their inputs in one
 * transaction and commit after the last one. count reads without a transaction.
 */
package com.quanora.cosmos.persistence;

import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Runs plain SQL against the database that the SQL provider starts, to put in and read back test data.
 */
public class TestSql {

    /**
     * If a statement throws, the exception propagates and the transaction is never committed, and
     * the session is still closed.
     */
    public static void execute(String... statements) {
        Session session = SessionFactoryHelper.getInstance().getSessionFactory().openSession();
        try {
            Transaction transaction = session.beginTransaction();
            for (String sql : statements) {
                session.createSQLQuery(sql).executeUpdate();
            }
            transaction.commit();
        } finally {
            session.close();
        }
    }

    public static void save(Object... entities) {
        Session session = SessionFactoryHelper.getInstance().getSessionFactory().openSession();
        try {
            Transaction transaction = session.beginTransaction();
            for (Object entity : entities) {
                // Ids that the database generates are set on the passed objects, so tests can use
                // getId() afterwards.
                session.save(entity);
            }
            transaction.commit();
        } finally {
            session.close();
        }
    }

    /**
     * Returns the first column of a single-row result as a long, so it can also read a plain value
     * such as a timestamp. More than one row makes uniqueResult throw, and an empty result ends in
     * a NullPointerException.
     */
    public static long count(String sql) {
        Session session = SessionFactoryHelper.getInstance().getSessionFactory().openSession();
        try {
            return ((Number) session.createSQLQuery(sql).uniqueResult()).longValue();
        } finally {
            session.close();
        }
    }
}
