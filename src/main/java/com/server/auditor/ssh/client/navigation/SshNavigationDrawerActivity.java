/*
 * Hosts the snippets list and the screens it opens, and relays app-wide events. onCreate installs
 * two fragment-manager hooks: one makes this activity the listener of every attached
 * SnippetsFragment, the other sets the toolbar title from the screen resumed in content_frame.
 * Toast events arrive through EventBus between onStart and onStop, and Ctrl+N becomes a
 * NewItemEvent for whichever screen listens.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.zenritro.SnippetsFragment;
import app.zenritro.SnippetsListener;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippet;
import com.server.auditor.ssh.client.models.SnippetItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import screens.TitleProvider;

/** The app's start: the snippets screen under a toolbar, with the bottom bar that the screen drives. */
public class SshNavigationDrawerActivity extends AppCompatActivity implements SnippetsListener {

    /** A message for the user, shown as a toast. */
    public static class ToastEvent {
        final String message;

        public ToastEvent(String message) {
            this.message = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Also after recreation: the snippets screen reports to this activity.
        getSupportFragmentManager().addFragmentOnAttachListener((fm, f) -> {
            if (f instanceof SnippetsFragment) ((SnippetsFragment) f).setResultListener(this);
        });
        // The attach listener is added before super.onCreate because a recreated SnippetsFragment
        // is reattached inside that call; added afterwards, the listener would miss that fragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The screen shown in content_frame names the title.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // The container check stops other fragments that also provide a title from
                // overwriting the toolbar.
                if (f instanceof TitleProvider && f.getId() == R.id.content_frame) {
                    setTitle(((TitleProvider) f).getTitleResId());
                }
            }
        }, false);
        // Only a first launch adds the list; after recreation the fragment manager restores it
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SnippetsFragment()).commitNow();
        } else {
            // A recreated run-target screen has lost its snippet and listener: the list comes back.
            getSupportFragmentManager().popBackStackImmediate("snippet execution", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onToastEvent(ToastEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEditSnippet(long snippetId) {
        SnippetDBModel model = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
        // The edit screen replaces the list in content_frame and goes on the back stack, so Back
        // returns to the list.
        CreateSnippet fragment = CreateSnippet.newInstance(new SnippetItem(model), -1, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onSnippetsDeleted() {
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // When the snippets screen is shown and exitPackageIfOpen returns false, Back ends here.
        // Any other screen, or a true result, gets the default handling.
        if (shown instanceof SnippetsFragment && !((SnippetsFragment) shown).exitPackageIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default handling does not also see it; other
        // keys, and N without Ctrl, pass on.
        if (keyCode == KeyEvent.KEYCODE_N && event.isCtrlPressed()) {
            EventBus.getDefault().post(new HotkeyEvents.NewItemEvent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
