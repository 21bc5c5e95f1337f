// Stand-in for Tongdun's cn.tongdun.android.shell.exception.FMException (not served): a failed FMAgent init.
package cn.tongdun.android.shell.exception;

public class FMException extends Exception {
    public FMException(String message) {
        super(message);
    }
}
