// Host stand-in: the README's start command. Starts the replacement server, launches the app's
// launcher activity under Robolectric, prints the screen that shows and saves its picture.
package stubhost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        Host.launch(Long.getLong("start.millis", 10000));
        System.out.println("Showing: " + Host.current().getClass().getSimpleName());
        for (String text : Host.texts()) System.out.println("  " + text);
        String file = System.getProperty("start.picture", "target/screen.png");
        Host.picture(file);
        System.out.println("Picture: " + file);
    }
}
