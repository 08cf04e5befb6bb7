package co.za.valrotra.dynamis;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as a phone user starts the app: the SiloFunctions stand-in running, the app pointed
 * at it, the launcher screen (MainActivity) opened, and what it then shows printed.
 * Run: mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void openTheLauncherScreen() {
        Silo.start();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Silo.settle();
        System.out.println("== Dynamis v" + BuildConfig.VERSION_NAME + ", service " + FunctionBAS.ServiceURL);
        System.out.println(((TextView) screen.findViewById(R.id.lMainSerial)).getText());
        System.out.println(((TextView) screen.findViewById(R.id.lMainLicense)).getText());
        System.out.println("[" + ((TextView) screen.findViewById(R.id.cServer)).getText() + "] enabled: " + screen.findViewById(R.id.cServer).isEnabled());
        System.out.println("[" + ((TextView) screen.findViewById(R.id.cConnect)).getText() + "] enabled: " + screen.findViewById(R.id.cConnect).isEnabled());
    }
}
