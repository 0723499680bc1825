package audio;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AudioFormats {
    public static final List<Integer> channelCounts = Collections.unmodifiableList(Arrays.asList(1, 2));
}
