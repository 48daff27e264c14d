// The start: runs the app under Robolectric (its Android host here) against the stand-ins, as a user
// would on first start: the catalogue asks for sign-in, the user confirms the activation code on the web
// site (the stand-in's own path), and the catalogue shows. Prints the screens and writes target/start.png.
// Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.R;
import com.norvilix.eate.ui.activity.LoginActivity;
import com.norvilix.eate.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start().useForApp();
        System.out.println("stand-ins at " + standIns.baseUrl());
        Host host = new Host();
        host.launch();
        host.pumpUntil(() -> host.top() instanceof LoginActivity
                && ((TextView) host.top().findViewById(R.id.activationcode)).length() > 0, 20000);
        print(host);
        if (host.top() instanceof LoginActivity) {
            String code = ((TextView) host.top().findViewById(R.id.activationcode)).getText().toString();
            System.out.println("-- the user confirms code " + code + " on the web site as tester");
            standIns.platform.confirmActivation(code, "tester");
        }
        assertTrue(host.pumpUntil(() -> host.top() instanceof MainActivity
                && ((RecyclerView) host.top().findViewById(R.id.product_list)).getChildCount() > 0, 30000));
        Thread.sleep(1000);
        host.pump();
        print(host);
        host.screenshot("target/start.png");
        System.out.println("screen written to target/start.png");
        standIns.stop();
    }

    private static void print(Host host) {
        System.out.println("== " + host.top().getClass().getSimpleName());
        for (String text : host.screenTexts()) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
