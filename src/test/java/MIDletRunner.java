import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts CMIDlet once in MicroEmulator's headless host, as its launcher does, stops the Game's
 * ticking thread, and runs each test class from the MIDlet's own class loader, so tests call the
 * game's classes with their resources, fonts and images as the running MIDlet sees them.
 */
public class MIDletRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader;

    public MIDletRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        if (loader == null) {
            // The host starts once, and every test class shares its loader.
            Headless.main(new String[] {"CMIDlet"});
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
            // Lets the MIDlet's loader find the test classes beside the game's.
            loader.addURL(new File("target/test-classes").toURI().toURL());
            // JUnit stays the runner's own, so it finds its annotations on the loaded classes
            for (Class<?> c : new Class<?>[] {Test.class, Before.class, RunWith.class, Assert.class}) {
                loader.disableClassPreporcessing(c);
            }
            // Called through the MIDlet's loader, so Play's game is the running MIDlet's screen.
            loader.loadClass("Play").getMethod("stopTicking").invoke(null);
        }
        // The runner runs this copy, not the one from the system loader.
        return loader.loadClass(testClass.getName());
    }
}
