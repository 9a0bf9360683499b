// Replacement for Bmob's SDK: a query of one of the cloud's tables, the one that the listener's type argument names.
// A kept result serves CACHE_ELSE_NETWORK only while its table has not changed.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BmobQuery<T> {
    /**
     * Only two policies exist here. Bmob's SDK also has IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY and
     * CACHE_THEN_NETWORK. Here a null policy or NETWORK_ELSE_CACHE always reads the tables.
     */
    public enum CachePolicy { CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE }

    // kept results by table, table version, conditions and order; guarded by BmobObject.TABLES
    private static final Map<String, List<BmobObject>> KEPT = new HashMap<>();

    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order = "";
    private CachePolicy cachePolicy;

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    public void order(String order) {
        // This takes one field only, optionally prefixed by '-'. Bmob's SDK also takes a
        // comma-separated list such as "-createdAt,name", which here is looked up as one field
        // name and fails with a BmobException.
        this.order = order;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public boolean hasCachedResult(Class<?> table) {
        synchronized (BmobObject.TABLES) {
            return KEPT.containsKey(key(table));
        }
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<?> table = (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        ArrayList<T> list = new ArrayList<>();
        BmobException e = null;
        synchronized (BmobObject.TABLES) {
            String key = key(table);
            List<BmobObject> rows = cachePolicy == CachePolicy.CACHE_ELSE_NETWORK ? KEPT.get(key) : null;
            try {
                if (rows == null) {
                    rows = select(table);
                    KEPT.put(key, rows);
                }
                for (BmobObject row : rows) {
                    list.add((T) BmobObject.copy(row));
                }
            } catch (IllegalArgumentException x) {
                e = new BmobException(x.getMessage());
            }
        }
        ArrayList<T> found = e == null ? list : null;
        BmobException error = e;
        BmobObject.answer(() -> listener.done(found, error));
    }

    private String key(Class<?> table) {
        return table.getName() + "@" + BmobObject.VERSIONS.get(table) + where + order;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<BmobObject> select(Class<?> table) {
        List<BmobObject> rows = new ArrayList<>();
        for (BmobObject row : BmobObject.rows(table).values()) {
            boolean match = true;
            for (Map.Entry<String, Object> condition : where.entrySet()) {
                match &= Objects.equals(value(row, condition.getKey()), condition.getValue());
            }
            if (match) {
                rows.add(row);
            }
        }
        String field = order.startsWith("-") ? order.substring(1) : order;
        if (!field.isEmpty()) {
            // stable: rows of one value keep the order they were stored in, newest last
            Comparator<Comparable> natural = Comparator.nullsFirst(Comparator.naturalOrder());
            Collections.sort(rows, (a, b) -> natural.compare((Comparable) value(a, field), (Comparable) value(b, field)));
            if (order.startsWith("-")) {
                Collections.reverse(rows);
            }
        }
        return rows;
    }

    private static Object value(BmobObject row, String name) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        throw new IllegalArgumentException("no field '" + name + "' in " + row.getClass().getSimpleName());
    }
}
