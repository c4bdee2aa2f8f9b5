/*
 * Checks the first start, where soft left on the language list and then on the sound question
 * turns sound on. It also checks that a restart with the same record stores skips to the sound
 * question with languageId 1 saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartReachesMainMenuAndSecondStartSkipsLanguage() throws Exception {
        Phone.boot("src/main/game.jad");
        Phone.awaitScreen(2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(((Boolean) Phone.get("GameCanvas", "soundEnabled")).booleanValue());
        Phone.await("GameCanvas", "gameState", 2);
        Phone.press('5');
        Phone.awaitScreen(3);
        Phone.await("GameCanvas", "gameState", 3);

        Phone.restart();
        Phone.awaitScreen(19);
        assertEquals(1, Phone.getInt("GameCanvas", "languageId"));
    }
}
