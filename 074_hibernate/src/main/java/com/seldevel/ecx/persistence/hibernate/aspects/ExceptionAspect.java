/*
 * Turns any exception thrown by a method in the DAO package into a DAO exception subtype, chosen
 * first by the text of the root cause and then by the failing method's name. The AfterThrowing
 * advice hands each exception to exceptionAnalyzer. That method picks one message map by the
 * database or library the root cause comes from, and analyze builds the matching class by
 * reflection. All state is static. The debug value, injected through setLdebug, switches on two
 * more advices through if() pointcuts: DEBUG1 enables afterReturn and DEBUG2 enables invokeMethod.
 */
package com.seldevel.ecx.persistence.hibernate.aspects;

import com.syncsort.dp.xsb.persistence.dao.XSBDAOException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBNotNullConstraintViolationException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dao.XSBRelationshipUpdateException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.hibernate.HibernateException;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;

/**
 *
 * This class is for analyzing the Exceptions thrown while implementing DAO
 * Works for below databases PostgreSQL,Derby and MySQL If the Database is other
 * then the above mentioned databases,then add the exceptions in the hibernate
 * exception maps
 *
 */
@Aspect
@Configurable
public class ExceptionAspect {

    /**
     * Holds the database.debug property value. It stays null until setLdebug runs, and while null
     * neither debug pointcut matches.
     */
    private static String debug;
    private static final String DEBUG1 = "DEBUG1";
    private static final String DEBUG2 = "DEBUG2";
    /**
     * Each message map's keys are substrings searched for in the root-cause text. The value is the
     * exception class built when that substring is found.
     */
    private static Map<String, Class<? extends XSBDAOException>> mysqlExceptionMap;
    private static Map<String, Class<? extends XSBDAOException>> pgsqlExceptionMap;
    private static Map<String, Class<? extends XSBDAOException>> hibernateExceptionMap;
    private static Map<String, Class<? extends XSBDAOException>> derbyExceptionMap;
    private static Map<String, Class<? extends XSBDAOException>> xSBDAOExceptionMap;

    static {
        mysqlExceptionMap = new HashMap<String, Class<? extends XSBDAOException>>() {

            private static final long serialVersionUID = 1L;
            {
                put("Duplicate entry", XSBDuplicateRecordException.class);
            }
        };

        // A PostgreSQL error such as "duplicate key value violates unique constraint" contains
        // "duplicate key value", so it maps to XSBDuplicateRecordException.
        pgsqlExceptionMap = new HashMap<String, Class<? extends XSBDAOException>>() {

            private static final long serialVersionUID = 1L;
            {
                put("duplicate key value", XSBDuplicateRecordException.class);
                put("violates not-null constraint", XSBNotNullConstraintViolationException.class);
                put("violates foreign key constraint", XSBNotNullConstraintViolationException.class);
                put("not-null property references a null or transient value", 
                        XSBNotNullConstraintViolationException.class);
            }
        };

        hibernateExceptionMap = new HashMap<String, Class<? extends XSBDAOException>>() {

            private static final long serialVersionUID = 1L;
            {
                put("not-null property references a null or transient value", 
                        XSBNotNullConstraintViolationException.class);
            }

        };
        
        // Also used for any root cause that is not PostgreSQL, MySQL or Hibernate, so unknown
        // databases are matched against these keys too.
        derbyExceptionMap = new HashMap<String, Class<? extends XSBDAOException>>() {

            private static final long serialVersionUID = 1L;
            {
                put("a duplicate key value", XSBDuplicateRecordException.class);
            }

        };

        // These keys are matched against the failing DAO method's name, not the error text. They
        // are used only when no message key matched.
        xSBDAOExceptionMap = new HashMap<String, Class<? extends XSBDAOException>>() {

            private static final long serialVersionUID = 1L;
            {
                put("update", XSBRecordUpdateException.class);
                put("setNodes", XSBRelationshipUpdateException.class);
                put("setSchedules", XSBRelationshipUpdateException.class);
                put("setStorageInfo", XSBRelationshipUpdateException.class);
                put("addNodeToPolicy", XSBRelationshipUpdateException.class);
                put("deleteNodeFromPolicy", XSBRelationshipUpdateException.class);
                put("deleteReportFromPolicy", XSBRelationshipUpdateException.class);
                put("setSchedules", XSBRelationshipUpdateException.class);
                put("addScheduleToPolicy", XSBRelationshipUpdateException.class);
                put("deleteScheduleFromPolicy", XSBRelationshipUpdateException.class);
            }

        };
    }

    public ExceptionAspect() {
    }

    /** The single instance the woven DAO code passes its join points to. */
    private static final ExceptionAspect INSTANCE = new ExceptionAspect();

    /**
     * Returns the one static instance. The aspect keeps all its state in static fields, so every
     * advice sees the same debug value.
     */
    public static ExceptionAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Throwing from this advice replaces the DAO method's original exception with the translated
     * one. exceptionAnalyzer never returns null, so a throwable always reaches the throw.
     */
    @AfterThrowing(pointcut = "(execution(* com.syncsort.dp.xsb.persistence.dao.**.*(..)))", throwing = "e")
    public void afterThrow(JoinPoint jp, Exception e) throws Throwable {
        throw this.exceptionAnalyzer(jp, e);
    }

    /**
     * AspectJ evaluates this static if() method at each DAO join point. It is true only when debug
     * equals "DEBUG1".
     */
    @Pointcut("execution(* com.syncsort.dp.xsb.persistence.dao.**.*(..)) && if()")
    public static boolean afterReturnPointcut(JoinPoint jp) {
        return DEBUG1.equals(debug);
    }

    @AfterReturning("afterReturnPointcut(jp)")
    public void afterReturn(JoinPoint jp) {
    }

    /**
     * True only when debug equals "DEBUG2", so at most one of the two debug advices is active for
     * a given setting.
     */
    @Pointcut("execution(* com.syncsort.dp.xsb.persistence.dao.**.*(..)) && if()")
    public static boolean aroundPointcut(ProceedingJoinPoint jp) {
        return DEBUG2.equals(debug);
    }

    /**
     * Proceeds with the original arguments and returns the DAO result unchanged for every result
     * type, including null.
     */
    @Around("aroundPointcut(pjp)")
    public Object invokeMethod(ProceedingJoinPoint pjp) throws Throwable {

        Object result;
        result = pjp.proceed(pjp.getArgs());

        if (result != null
                && !(result instanceof NodeDTO)
                && !(result instanceof CredentialDTO)) {
            boolean isUser = (result instanceof UserDTO);
        }

        return result;
    }

    /**
     * Always returns an exception, either the one passed in or a newly built XSBDAOException
     * subtype.
     */
    private Exception exceptionAnalyzer(JoinPoint jp, Exception jointPointException) {

        // An exception that is already a DAO exception is passed through, so nested DAO calls are
        // not wrapped twice.
        if (jointPointException instanceof XSBDAOException) {
            return jointPointException;
        }

        Set<Entry<String, Class<? extends XSBDAOException>>> exceptionMap;
        String errorText = this.getExceptionErrorMessage(jointPointException);
        Throwable rootCause = this.getRootCause(jointPointException);

        // The checks run in this order, and the first one that fits chooses the map. Example: an
        // SQLException whose cause is a PSQLException uses the PostgreSQL map.
        if (this.isPsqlException(rootCause)) {
            exceptionMap = pgsqlExceptionMap.entrySet();
        } else if (this.isMysqlException(rootCause)) {
            exceptionMap = mysqlExceptionMap.entrySet();
        } else if (this.isHibernateException(rootCause)) {
            exceptionMap = hibernateExceptionMap.entrySet();
        } else {
            exceptionMap = derbyExceptionMap.entrySet();
        }
        
        Exception exception = this.analyze(jp, rootCause, errorText, exceptionMap);
        return exception;
    }

    /**
     * ExceptionUtils.getRootCause returns null when there is no cause chain. In that case the
     * exception itself is treated as its own root cause.
     */
    private Throwable getRootCause(Exception jointPointException) {
        Throwable rootCause = ExceptionUtils.getRootCause(jointPointException);
        if (rootCause == null) {
            return jointPointException;
        }
        return rootCause;
    }

    private boolean isPsqlException(Throwable rootCause) {
        return rootCause instanceof PSQLException;
    }

    /**
     * Matches on the class name instead of using instanceof, so no MySQL driver class has to be
     * loadable.
     */
    private boolean isMysqlException(Throwable rootCause) {
        return rootCause.getClass().getName().contains("com.mysql");
    }

    private boolean isHibernateException(Throwable rootCause) {
        return rootCause instanceof HibernateException;
    }

    /**
     * Falls back to toString when the message is null, so the text is never null. The contains
     * checks in analyze depend on this. Example: a bare NullPointerException gives
     * "java.lang.NullPointerException".
     */
    private String getExceptionErrorMessage(Exception jointPointException) {
        Throwable rootCause = this.getRootCause(jointPointException);

        String errorText;
        if (rootCause.getMessage() != null) {
            errorText = rootCause.getMessage();
        } else {
            errorText = rootCause.toString();
        }
        return errorText;
    }

    /**
     * Runs in two passes: message keys first, then method-name keys, then a plain XSBDAOException.
     * Within a pass, the first key found in HashMap iteration order wins. That order is
     * unspecified, which matters only when keys mapping to different classes both match.
     */
    private Exception analyze(JoinPoint jp, Throwable rootCause,
            String errorText, Set<Entry<String, Class<? extends XSBDAOException>>> exceptionEntrySet) {
        for (Entry<String, Class<? extends XSBDAOException>> entry : exceptionEntrySet) {
            if (errorText.contains(entry.getKey())) {
                try {
                    // Each mapped class needs a public (String, Throwable) constructor. The new
                    // exception carries the error text and the root cause.
                    return entry.getValue()
                            .getConstructor(String.class, Throwable.class)
                            .newInstance(errorText, rootCause);
                } catch (RuntimeException re) {
                    // If building the mapped class fails, the failure itself is wrapped in a plain
                    // XSBDAOException and returned instead.
                    return new XSBDAOException(re.getMessage(), re);
                } catch (Exception e) {
                    return new XSBDAOException(e.getMessage(), e);
                }
            }
        }

        // No message match: classify by the name of the DAO method that failed
        Set<Entry<String, Class<? extends XSBDAOException>>> operationEntrySet = xSBDAOExceptionMap.entrySet();
        // Execution join points on methods carry a MethodSignature, which is what makes this cast
        // hold.
        MethodSignature sig = (MethodSignature) jp.getSignature();
        String methodName = sig.getMethod().getName();

        for (Entry<String, Class<? extends XSBDAOException>> entry : operationEntrySet) {
            // Uses a substring test. Example: "updateUser" contains "update" and yields
            // XSBRecordUpdateException, while "addNodeToPolicy" yields
            // XSBRelationshipUpdateException.
            if (methodName.contains(entry.getKey())) {
                try {
                    return entry.getValue()
                            .getConstructor(String.class, Throwable.class)
                            .newInstance(errorText, rootCause);
                } catch (RuntimeException re) {
                    return new XSBDAOException(re.getMessage(), re);
                } catch (Exception e) {
                    return new XSBDAOException(e.getMessage(), e);
                }
            }
        }
        // Used when neither pass matched. It keeps the same text and root cause.
        return new XSBDAOException(errorText, rootCause);
    }

    /**
     * Writes the injected value into the static field, so the static pointcut methods read it no
     * matter which instance Spring configured.
     */
    @Autowired
    @Value("${database.debug}")
    public void setLdebug(String debugProperties) {
        ExceptionAspect.debug = debugProperties;
    }
}
