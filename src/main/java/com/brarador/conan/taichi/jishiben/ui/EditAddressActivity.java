/*
 * Screen for one existing Address passed in as the serializable "address" extra. It fills the text
 * field with the address text and offers three menu actions. Share writes the edited text back
 * with update, copy puts the stored address on the clipboard, and delete asks for confirmation in
 * a bottom popup before removing the record from the backend. A successful update or delete closes
 * the screen, while a failure shows a toast and leaves it open.
 */
package com.brarador.conan.taichi.jishiben.ui;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.brarador.conan.taichi.jishiben.R;
import com.brarador.conan.taichi.jishiben.vo.Address;

public class EditAddressActivity extends AppCompatActivity {
    private EditText editText_address;
    private Address address;
    private ClipboardManager manager;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.brarador.sgame.yagamitaichi");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        editText_address = (EditText) findViewById(R.id.editText_address);
        Intent intent = getIntent();
        // If this extra is missing, address is null and the next line throws, so callers must
        // always supply it, as MainActivity's onItemClick does.
        address = (Address) intent.getSerializableExtra("address");
        editText_address.setText(address.getAddress());
        Toolbar toolbar = (Toolbar) findViewById(R.id.listtextvi);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                updateAddress();
                break;
            case R.id.action_copy:
                action_copy();
                break;
            case R.id.action_delete:
                deleteAddress();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the text held by the address object, which changes only when share is pressed, not
     * text that has been typed but not saved.
     */
    private void action_copy() {
        manager = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        manager.setText(address.getAddress());
        Toast.makeText(this,"复制成功！",Toast.LENGTH_LONG).show();
    }

    private void deleteAddress() {
        // The field stays locked while the popup is shown and is enabled again when either button
        // closes it.
        editText_address.setEnabled(false);
        View inflate = LayoutInflater.from(this).inflate(R.layout.delete_popupwindow, null);
        final PopupWindow window = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.setOutsideTouchable(false);
        // Because the popup takes no focus and ignores outside touches, only its two buttons
        // dismiss it.
        window.setFocusable(false);
        window.setTouchable(true);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inflate.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete runs asynchronously, so the popup closes and the field is enabled again
                // at once, before the result arrives. On success the screen finishes, and on
                // failure a toast shows the exception.
                address.delete(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e==null){
                            finish();
                        }else{
                            Toast.makeText(EditAddressActivity.this,"删除失败"+e,Toast.LENGTH_SHORT).show();
                            editText_address.setEnabled(true);
                        }
                    }
                });
                window.dismiss();
                editText_address.setEnabled(true);
            }
        });
        inflate.findViewById(R.id.button3_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                editText_address.setEnabled(true);
            }
        });
        // The popup appears at the bottom edge with no offset, spanning the full width because of
        // the MATCH_PARENT width given above.
        window.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);

    }

    /**
     * The object is changed before update is called, so after a failed update the new text stays
     * in address and is what copy will use.
     */
    private void updateAddress() {
        String string = editText_address.getText().toString();
        address.setAddress(string);
        address.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if(e==null){
                    finish();
                }else{
                    Toast.makeText(EditAddressActivity.this,"保存失败"+e,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
