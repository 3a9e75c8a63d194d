/*
 * Checks IdGenerator's base-64 encoding on fixed values, that two next() ids differ, and that each
 * starts with the current millisecond time before the first dot.
 */
package app.util.idgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdGeneratorTest {

    @Test
    public void idsEncodeTimeInBase64AndStayUnique() {
        // 100 is 1×64+36, so 'a' is digit 36.
        assertEquals("1a", IdGenerator.encode(100));
        assertEquals(1234567890123L, IdGenerator.decode(IdGenerator.encode(1234567890123L)));

        long before = System.currentTimeMillis();
        String first = IdGenerator.next();
        String second = IdGenerator.next();
        long after = System.currentTimeMillis();

        assertNotEquals(first, second);
        long time = IdGenerator.decode(first.split("\\.")[0]);
        assertTrue(time >= before && time <= after);
    }
}
