package kd.bos.console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;

/** Runs console host commands as standard input would and gives back what they print. */
public final class Console {

    public static String run(String... lines) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                ConsoleHost.run(line);
            }
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** The printed lines that start with the prefix, the prefix cut off. */
    public static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    /** The keys that the last "show" listed as visible (or hidden). */
    public static List<String> shown(String output, String visibleOrHidden) {
        List<String> lines = lines(output, visibleOrHidden + ": ");
        return Arrays.asList(lines.get(lines.size() - 1).split(", "));
    }

    /** The watermark map that a "mark" command printed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> mark(String... lines) throws Exception {
        return SerializationUtils.fromJsonString(lines(run(lines), "mark: ").get(0), Map.class);
    }
}
