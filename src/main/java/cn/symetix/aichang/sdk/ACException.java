package cn.symetix.aichang.sdk;

/**
 * The singing-rooms module is not ready: its application object could not be set up (no
 * application context yet).
 */
public class ACException extends Exception {
    private static final long serialVersionUID = 1L;

    public ACException(String message) {
        super(message);
    }
}
