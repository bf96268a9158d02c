package app.zenritro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpTargetsShotTest {
    @Test
    public void shot() throws Exception {
        AppInstance app = AppInstance.getInstance();
        long id = app.getSnippetApiAdapter().postItem(new SnippetDBModel("uptime", "uptime", true));
        app.getGroupApiAdapter().postItem(new GroupDBModel("prod", null));
        for (String t : new String[]{"web", "api"}) {
            HostDBModel h = new HostDBModel(t, "1.2.3.4", null);
            h.setSshConfigId(app.getSshConfigApiAdapter().postItem(new SshRemoteConfigDBModel(false)));
            app.getHostApiAdapter().postItem(h);
        }
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SnippetsFragment sf = (SnippetsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        sf.runSnippetById(id);
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity, "target/targets-1.png");
        RecyclerView rv = (RecyclerView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        rv.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity, "target/targets-2.png");
    }

    private void shot(android.app.Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
