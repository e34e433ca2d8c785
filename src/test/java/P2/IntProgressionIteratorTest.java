package P2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class IntProgressionIteratorTest {
    @Test
    public void stepsDownToTheLastElementThenStops() {
        c_2 iterator = new c_2(10, 1, -3);
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.next());
        }
        assertEquals(Arrays.asList(10, 7, 4, 1), values);
        assertThrows(NoSuchElementException.class, iterator::nextInt);
        assertFalse(new c_2(1, 0, 1).hasNext());
    }
}
