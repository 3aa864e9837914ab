// Stands in for the host platform: the proxy that calls a control's method on the client.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
