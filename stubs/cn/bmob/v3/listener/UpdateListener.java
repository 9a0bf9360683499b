// Replacement for Bmob's SDK: the answer to an update or a delete.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
