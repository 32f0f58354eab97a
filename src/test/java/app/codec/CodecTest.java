/*
 * Unit tests for the character tables and for the concurrent map factory in app.codec.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Map;

public class CodecTest {

    @Test
    public void charTablesMapBothWaysAndGiveZeroOutOfRange() {
        // Checks the round trip for every char below 117, then that '~' and code 117, both outside
        // the mapped range, give 0.
        for (char c = 0; c < 117; c++) {
            assertEquals(c, CharTables.toChar(CharTables.toByte(c)));
        }
        assertEquals(0, CharTables.toByte('~'));
        assertEquals(0, CharTables.toChar(117));
    }

    @Test
    public void concurrentMapsTakeAnInitialCapacity() {
        Map map = ConcurrentMaps.create(4);
        map.put("a", 1);
        // The raw Map returns Object, so the expected 1 is boxed and compared with equals.
        assertEquals(1, map.get("a"));
        // A negative initial capacity must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ConcurrentMaps.create(-1));
    }
}
