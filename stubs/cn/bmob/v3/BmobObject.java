// Replacement for Bmob's SDK: a row of one of the cloud's tables. The cloud is kept in this process: its rows are
// stored and answered as copies, and each answer reaches its listener on the main looper.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BmobObject implements Serializable, Cloneable {
    // table -> objectId -> row, and how often each table has changed; guarded by TABLES
    static final Map<Class<?>, Map<String, BmobObject>> TABLES = new HashMap<>();
    static final Map<Class<?>, Integer> VERSIONS = new HashMap<>();

    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void save(SaveListener<String> listener) {
        synchronized (TABLES) {
            insert();
        }
        String id = objectId;
        answer(() -> listener.done(id, null));
    }

    public void update(UpdateListener listener) {
        BmobException e = null;
        synchronized (TABLES) {
            if (rows(table()).containsKey(objectId)) {
                put();
            } else {
                e = notFound();
            }
        }
        BmobException error = e;
        answer(() -> listener.done(error));
    }

    public void delete(UpdateListener listener) {
        BmobException e = null;
        synchronized (TABLES) {
            if (rows(table()).remove(objectId) != null) {
                VERSIONS.merge(table(), 1, Integer::sum);
            } else {
                e = notFound();
            }
        }
        BmobException error = e;
        answer(() -> listener.done(error));
    }

    Class<?> table() {
        return getClass();
    }

    static Map<String, BmobObject> rows(Class<?> table) {
        return TABLES.computeIfAbsent(table, t -> new LinkedHashMap<>());
    }

    // a new row: the caller holds TABLES
    void insert() {
        objectId = UUID.randomUUID().toString().substring(0, 10);
        createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        put();
    }

    private void put() {
        rows(table()).put(objectId, copy(this));
        VERSIONS.merge(table(), 1, Integer::sum);
    }

    private BmobException notFound() {
        return new BmobException("object not found: " + objectId);
    }

    @SuppressWarnings("unchecked")
    static <T extends BmobObject> T copy(T row) {
        try {
            return (T) row.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static void answer(Runnable done) {
        new Handler(Looper.getMainLooper()).post(done);
    }
}
