/*
 * Drives the notes screens end to end under Robolectric against the in-process cloud. Before each
 * test a new device passes the splash, and main keeps MainActivity's controller. The helpers act
 * as a user would. add goes from the fab to the add screen, saves through its menu and comes back.
 * open taps a row and follows the started intent to EditAddressActivity. menu and popup click,
 * then drain the main looper, so the cloud's answers, which are posted to that looper, arrive
 * before anything is asserted.
 */
package com.brarador.conan.taichi.jishiben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.brarador.conan.taichi.jishiben.ui.AddAddressActivity;
import com.brarador.conan.taichi.jishiben.ui.EditAddressActivity;
import com.brarador.conan.taichi.jishiben.vo.Address;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The list screen's controller. It is kept, not only its activity, so that returnToTheList can
     * pause and resume it as a return from another screen does.
     */
    private ActivityController<? extends Activity> main;

    @Before
    public void startOnTheList() throws Exception {
        // A device id from System.nanoTime is new to the process, so this test's notes are not
        // mixed with those of devices launched by earlier tests against the same cloud tables.
        main = Host.follow(Host.next(Host.launch("notes-" + System.nanoTime(), true)));
    }

    @Test
    public void listShowsOwnNotesNewestFirst() throws Exception {
        // This row is saved straight into the cloud under a userId that is not the device's, so
        // the list must leave it out.
        Address other = new Address();
        other.setAddress("another device's note");
        other.setUserId("someone else");
        other.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        add("first");
        add("second");
        List<String> rows = Host.rows(main.get());
        // Two rows, not three: the note of "someone else" is not listed.
        assertEquals(2, rows.size());
        // The newest note comes first, and the creation time has the form yyyy-MM-dd HH:mm:ss, for
        // example "second | 2024-01-02 03:04:05".
        assertTrue(rows.get(0).matches("second \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(rows.get(1).startsWith("first | "));
    }

    @Test
    public void addSavesTheTextAndBackCloses() throws Exception {
        // The fab opens the add screen. Its toolbar arrow must close it, and after that adding
        // still works.
        main.get().findViewById(R.id.fab).performClick();
        Activity add = Host.follow(Host.next(main.get())).get();
        assertTrue(add instanceof AddAddressActivity);
        back(add);
        assertTrue(add.isFinishing());
        add("a new note");
        assertTrue(Host.rows(main.get()).get(0).startsWith("a new note | "));
    }

    @Test
    public void editSavesTheChangedText() throws Exception {
        add("before");
        // Row 0 is the only note, so the editor must open showing its text.
        EditAddressActivity edit = open(0);
        EditText text = edit.findViewById(R.id.editText_address);
        assertEquals("before", text.getText().toString());
        text.setText("after");
        // The action_share item saves the changed text and closes the editor.
        menu(edit, R.id.action_share);
        assertTrue(edit.isFinishing());
        // The list shows the new text only after it comes back to the front.
        returnToTheList();
        assertTrue(Host.rows(main.get()).get(0).startsWith("after | "));
        // Leaving a reopened note by the back arrow also closes the editor.
        back(edit = open(0));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensItsNote() throws Exception {
        add("tapped");
        // Resuming without idling leaves the reload's answer waiting on the main looper, so the
        // tap in open reaches the list before the new rows do. The editor must still get the
        // tapped note.
        main.pause().resume();
        EditAddressActivity edit = open(0);
        assertEquals("tapped", ((EditText) edit.findViewById(R.id.editText_address)).getText().toString());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        add("copy me");
        // The copy item must put the exact text on the clipboard and show this toast.
        menu(open(0), R.id.action_copy);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenDeletesOrCancels() throws Exception {
        add("delete me");
        EditAddressActivity edit = open(0);
        EditText text = edit.findViewById(R.id.editText_address);
        // While the delete popup shows, the text field is disabled. Cancel hides the popup and
        // enables the field again, and the editor stays open.
        menu(edit, R.id.action_delete);
        assertFalse(text.isEnabled());
        assertFalse(popup(R.id.button3_cancel).isShowing());
        assertTrue(text.isEnabled());
        assertFalse(edit.isFinishing());

        // Confirming the delete closes the editor and empties the list.
        menu(edit, R.id.action_delete);
        popup(R.id.button_delete);
        assertTrue(edit.isFinishing());
        returnToTheList();
        assertEquals(0, Host.rows(main.get()).size());
    }

    @Test
    public void aNoteDeletedMeanwhileCanNeitherBeSavedNorDeleted() throws Exception {
        add("gone");
        // Two editors hold the same row. Once deleter removes it, the cloud answers the stale
        // editor's update and delete with "object not found".
        EditAddressActivity stale = open(0);
        EditAddressActivity deleter = open(0);
        menu(deleter, R.id.action_delete);
        popup(R.id.button_delete);

        menu(stale, R.id.action_share);
        // The failed save shows a toast that starts with "保存失败" and leaves the editor open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
        assertFalse(stale.isFinishing());
        menu(stale, R.id.action_delete);
        popup(R.id.button_delete);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("删除失败"));
        // After the failed delete, the field is enabled again and the editor stays open.
        assertTrue(((EditText) stale.findViewById(R.id.editText_address)).isEnabled());
        assertFalse(stale.isFinishing());
    }

    // adds a note through the fab and the add screen, then comes back to the list
    private void add(String note) throws Exception {
        main.get().findViewById(R.id.fab).performClick();
        Activity add = Host.follow(Host.next(main.get())).get();
        ((EditText) add.findViewById(R.id.editText_address)).setText(note);
        // The save item must finish the add screen, otherwise the next assert fails.
        menu(add, R.id.action_share);
        assertTrue(add.isFinishing());
        returnToTheList();
    }

    private void returnToTheList() {
        // Pausing and resuming puts the list screen through what a return from the add or edit
        // screen causes. The idle then delivers the cloud's answers to it.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps a row of the list
    private EditAddressActivity open(int row) throws Exception {
        ListView list = main.get().findViewById(R.id.listView2_address);
        // This clicks position row with id row and passes no row view.
        list.performItemClick(null, row, row);
        // If the tap starts any screen other than the editor, the cast throws.
        return (EditAddressActivity) Host.follow(Host.next(main.get())).get();
    }

    // clicks a button of the delete popup that is showing
    private static PopupWindow popup(int button) {
        // The latest popup window of the whole application is used, so it must be the one just
        // opened by the delete item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is returned so that callers can check whether the click hid it.
        return popup;
    }

    private static void menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        // The idle delivers the cloud answers that the menu action posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the toolbar's back arrow
    private static void back(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.listtextvi);
        // Every ImageButton child of the toolbar is clicked. If there is none, nothing happens and
        // the caller's isFinishing check fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }
}
