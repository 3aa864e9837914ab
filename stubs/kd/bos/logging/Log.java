// Stands in for the host platform: a logger that writes to standard error; debug lines only with -Dbos.debug=true.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String message) {
        if (Boolean.getBoolean("bos.debug")) {
            System.err.println("DEBUG " + name + " " + message);
        }
    }

    public void error(Throwable e) {
        error(String.valueOf(e), e);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + " " + message);
        e.printStackTrace();
    }
}
