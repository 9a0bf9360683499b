// Replacement for Bmob's SDK: the error that its answers carry.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
