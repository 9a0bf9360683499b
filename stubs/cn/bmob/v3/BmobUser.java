// Replacement for Bmob's SDK: a user of the cloud's one user table, signed up and logged in by name and password.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.util.Objects;

public class BmobUser extends BmobObject {
    /**
     * The current user is held only in memory here. Bmob's SDK keeps the logged-in user on the
     * device across restarts.
     */
    private static BmobUser current;

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        BmobUser user = null;
        BmobException e = null;
        synchronized (TABLES) {
            if (stored() != null) {
                e = new BmobException("username '" + username + "' already taken");
            } else {
                insert();
                current = copy(this);
                user = copy(this);
            }
        }
        T result = (T) user;
        BmobException error = e;
        answer(() -> listener.done(result, error));
    }

    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        BmobUser user;
        synchronized (TABLES) {
            user = stored();
            if (user != null && Objects.equals(user.password, password)) {
                current = copy(user);
                user = copy(user);
            } else {
                user = null;
            }
        }
        T result = (T) user;
        BmobException error = user == null ? new BmobException("username or password incorrect") : null;
        answer(() -> listener.done(result, error));
    }

    public static BmobUser getCurrentUser() {
        synchronized (TABLES) {
            return current == null ? null : copy(current);
        }
    }

    public static <T> T getCurrentUser(Class<T> userClass) {
        // This is a cast here, which throws if the current user is of another class. Bmob's SDK
        // builds an object of the requested class instead.
        return userClass.cast(getCurrentUser());
    }

    public static void logOut() {
        synchronized (TABLES) {
            current = null;
        }
    }

    @Override
    Class<?> table() {
        return BmobUser.class;
    }

    private BmobUser stored() {
        for (BmobObject row : rows(BmobUser.class).values()) {
            if (((BmobUser) row).username.equals(username)) {
                return (BmobUser) row;
            }
        }
        return null;
    }
}
