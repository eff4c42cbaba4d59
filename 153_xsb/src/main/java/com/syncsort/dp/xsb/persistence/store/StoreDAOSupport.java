/*
 * Maps typed DTOs onto a record store keyed by kind (the DTO class name), id text and a look-up
 * name, using reflection for everything type-specific. Getters named getX or isX supply
 * properties, setId receives new ids, and the name comes from the name property or else from the
 * first non-null String getter ending in Name. Creation draws an id from the store's sequence and
 * writes it into the DTO before inserting, so the stored copy carries its id. Updates, reads and
 * deletes that find no record throw XSBRecordDoesNotExistException. Searches load every record of
 * the kind and filter them in memory.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;

import com.syncsort.dp.xsb.persistence.dao.XSBDAOException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the DAOs kept in the {@link RecordStore}: records of one DTO class form one kind. The id
 * of a new record comes from the store's sequence and is written into the DTO's id property; the
 * name used by look-ups by name is the DTO's name property.
 */
public abstract class StoreDAOSupport<T> {

    /**
     * Injected by Spring after construction, so it is still null inside the constructor;
     * subclasses use it directly to insert under a preset id.
     */
    @Autowired
    protected RecordStore store;

    /**
     * Class that the store turns records back into on read and list.
     */
    private final Class<T> type;
    /**
     * The record kind is shared by every DAO over the same DTO class, so two such DAOs see the
     * same records.
     */
    private final String kind;

    protected StoreDAOSupport(Class<T> type) {
        this.type = type;
        this.kind = type.getName();
    }

    protected Long createRecord(T dto) {
        return createRecord(dto, null);
    }

    protected Long createRecord(T dto, byte[] data) {
        long id = store.nextId();
        // The id is set before the insert so that the record and the caller's DTO both carry it. A
        // DTO without a usable setId keeps its old id while the record is stored under the new
        // one.
        setId(dto, id);
        store.insert(kind, String.valueOf(id), nameOf(dto), dto, data);
        return id;
    }

    /** Updates the record when the DTO has an id that is stored, else creates it. */
    protected T saveRecord(T dto) {
        Object id = idOf(dto);
        // When the update finds nothing, the DTO gets a fresh sequence id rather than keeping the
        // id it had.
        if (id == null || !store.update(kind, String.valueOf(id), nameOf(dto), dto)) {
            createRecord(dto);
        }
        return dto;
    }

    /** Updates the record of the id, else creates it under that id. */
    protected void putRecord(Object id, T dto) {
        // Unlike saveRecord, this keeps the caller's id, so it inserts under that id when nothing
        // is stored there.
        setId(dto, id);
        if (!store.update(kind, String.valueOf(id), nameOf(dto), dto)) {
            store.insert(kind, String.valueOf(id), nameOf(dto), dto, null);
        }
    }

    /** Whether another record of the kind (not the one of the id, if any) has the DTO's name. */
    protected boolean nameTaken(T dto, Object id) {
        String name = nameOf(dto);
        // A DTO without a name never clashes with another record.
        return name != null && store.nameTaken(kind, name, String.valueOf(id));
    }

    protected T readRecord(Object id) {
        // Ids are compared as text, so reading with Long 7, int 7 or "7" reaches the same record.
        T dto = store.read(kind, String.valueOf(id), type);
        if (dto == null) {
            throw notFound(id);
        }
        return dto;
    }

    protected T readRecordByName(String name) {
        // The name searched for is the one nameOf computed when the record was inserted or last
        // updated.
        T dto = store.readByName(kind, name, type);
        if (dto == null) {
            throw notFound(name);
        }
        return dto;
    }

    protected void updateRecord(T dto) {
        Object id = idOf(dto);
        // Never creates a record: a missing id or an unknown record throws, with the id (possibly
        // null) in the message.
        if (id == null || !store.update(kind, String.valueOf(id), nameOf(dto), dto)) {
            throw notFound(id);
        }
    }

    protected void updateRecord(Object id, T dto) {
        // The given id overrides whatever id the DTO carries before the update runs.
        setId(dto, id);
        updateRecord(dto);
    }

    protected void updateData(T dto, InputStream content) {
        Object id = idOf(dto);
        // Replaces the record's data bytes; a null stream passes null data to the store.
        if (id == null || !store.updateData(kind, String.valueOf(id), readAll(content))) {
            throw notFound(id);
        }
    }

    protected byte[] readData(T dto) {
        // The DTO's id, null included, is turned into text before the look-up.
        return store.readData(kind, String.valueOf(idOf(dto)));
    }

    protected void deleteRecord(Object id) {
        // A false return, meaning nothing was deleted, becomes the not-found exception.
        if (!store.delete(kind, String.valueOf(id))) {
            throw notFound(id);
        }
    }

    protected List<T> listRecords() {
        return store.list(kind, type);
    }

    protected long countRecords() {
        return store.count(kind);
    }

    /**
     * The records whose properties equal every property the criteria object sets (a collection in
     * the criteria matches a record value it contains).
     */
    protected List<T> searchRecords(Object criteria) {
        List<T> out = new ArrayList<T>();
        for (T dto : listRecords()) {
            // A null criteria keeps every record.
            if (criteria == null || matches(dto, criteria)) {
                out.add(dto);
            }
        }
        return out;
    }

    /** The records whose property {@code property} equals the value, or is contained in it. */
    protected List<T> filterRecords(String property, Object value) {
        List<T> out = new ArrayList<T>();
        for (T dto : listRecords()) {
            // A property the DTO has no getter for reads as null, so it matches only a null value.
            if (valueMatches(property(dto, property), value)) {
                out.add(dto);
            }
        }
        return out;
    }

    /** The records whose properties equal the value of every filter (compared as text). */
    protected List<T> filterRecords(XSBFilters filters) {
        List<T> out = new ArrayList<T>();
        for (T dto : listRecords()) {
            boolean keep = true;
            for (XSBFilterWithOp filter : filters.getFilters()) {
                Object actual = property(dto, filter.getProperty());
                // A null property or a mismatch ends the check for that record. Values compare as
                // text, so a Long 3 matches a filter value "3". With no filters, every record is
                // kept.
                if (actual == null || !String.valueOf(actual).equals(String.valueOf(filter.getValue()))) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                out.add(dto);
            }
        }
        return out;
    }

    protected static byte[] readAll(InputStream content) {
        if (content == null) {
            return null;
        }
        try {
            // Reads the whole stream into memory; the stream is not closed here.
            return content.readAllBytes();
        } catch (IOException e) {
            // Wraps the I/O failure in the DAO exception type, so callers handle a single kind of
            // error.
            throw new XSBDAOException(e.getMessage(), e);
        }
    }

    private boolean matches(T dto, Object criteria) {
        // Every public no-argument getter of the criteria, inherited ones included, is a
        // condition; methods declared by Object are skipped.
        for (Method getter : criteria.getClass().getMethods()) {
            String prop = propertyName(getter);
            if (prop == null || getter.getDeclaringClass() == Object.class) {
                continue;
            }
            Object wanted = invoke(getter, criteria);
            // Null or empty values are unset conditions and do not restrict the match.
            if (wanted == null || (wanted instanceof Collection && ((Collection<?>) wanted).isEmpty())) {
                continue;
            }
            if (getterOf(dto.getClass(), prop) == null) {
                // a list of wanted values is named in the plural (tenantIds, userIdList): match the singular
                prop = prop.replaceAll("(s|List)$", "");
                // A criterion with no matching DTO property is ignored rather than failing the
                // match.
                if (!(wanted instanceof Collection) || getterOf(dto.getClass(), prop) == null) {
                    continue;
                }
            }
            if (!valueMatches(property(dto, prop), wanted)) {
                return false;
            }
        }
        return true;
    }

    private static boolean valueMatches(Object actual, Object wanted) {
        // A wanted collection matches when any of its elements matches, and an actual collection
        // matches when any of its elements does, so list against list matches on any shared
        // element.
        if (wanted instanceof Collection) {
            for (Object w : (Collection<?>) wanted) {
                if (valueMatches(actual, w)) {
                    return true;
                }
            }
            return false;
        }
        if (actual instanceof Collection) {
            for (Object a : (Collection<?>) actual) {
                if (valueMatches(a, wanted)) {
                    return true;
                }
            }
            return false;
        }
        if (actual == null || wanted == null) {
            // Two nulls match; a single null never does.
            return actual == wanted;
        }
        // Text comparison makes Long 5 and Integer 5 equal, and likewise any two values whose
        // toString results agree.
        return Objects.equals(String.valueOf(actual), String.valueOf(wanted));
    }

    private static String propertyName(Method getter) {
        if (getter.getParameterCount() != 0) {
            return null;
        }
        String n = getter.getName();
        String p;
        // getClass is excluded, and a method named just get or is yields no property.
        if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass")) {
            p = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2) {
            p = n.substring(2);
        } else {
            return null;
        }
        // Example: getTenantId gives tenantId, and isActive gives active.
        return Character.toLowerCase(p.charAt(0)) + p.substring(1);
    }

    private static Method getterOf(Class<?> cls, String prop) {
        // Tries getX before isX, so when both exist the get form wins; an empty prop throws from
        // charAt.
        String cap = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
        for (String n : new String[] {"get" + cap, "is" + cap}) {
            try {
                return cls.getMethod(n);
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        return null;
    }

    protected static Object property(Object dto, String prop) {
        Method getter = getterOf(dto.getClass(), prop);
        // A missing getter yields null rather than an error, so unknown property names behave like
        // null values.
        return getter == null ? null : invoke(getter, dto);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            // Reflection failures, including exceptions thrown by the getter itself, surface as
            // XSBDAOException.
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new XSBDAOException(e.getMessage(), e);
        }
    }

    protected Object idOf(T dto) {
        return property(dto, "id");
    }

    private String nameOf(T dto) {
        Object name = property(dto, "name");
        if (name == null) {
            // Falls back to the first String getter ending in Name that returns non-null, in
            // getMethods order, which the JVM does not fix. A DTO with several such getters may
            // therefore use any of them.
            for (Method m : dto.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getName().startsWith("get") && m.getName().endsWith("Name")
                        && m.getReturnType() == String.class) {
                    name = invoke(m, dto);
                    if (name != null) {
                        break;
                    }
                }
            }
        }
        return name == null ? null : String.valueOf(name);
    }

    /** Writes the id into the DTO's setId, converted to the type that setter takes. */
    protected void setId(T dto, Object id) {
        for (Method m : dto.getClass().getMethods()) {
            if (m.getName().equals("setId") && m.getParameterCount() == 1) {
                // The id is converted through its text: Long 42 reaches a String setter as "42",
                // and a non-numeric id passed to a Long setter throws NumberFormatException.
                Class<?> p = m.getParameterTypes()[0];
                String s = String.valueOf(id);
                Object value;
                if (p == Long.class || p == long.class) {
                    value = Long.valueOf(s);
                } else if (p == Integer.class || p == int.class) {
                    value = Integer.valueOf(s);
                } else if (p == String.class) {
                    value = s;
                } else {
                    // A setId taking any other type is skipped. If no overload fits, the DTO is
                    // left unchanged without error.
                    continue;
                }
                invoke(m, dto, value);
                return;
            }
        }
    }

    private XSBRecordDoesNotExistException notFound(Object id) {
        // The message joins the simple class name with the id or name looked up, for example
        // "UserDTO 7 does not exist".
        return new XSBRecordDoesNotExistException(type.getSimpleName() + " " + id + " does not exist");
    }
}
