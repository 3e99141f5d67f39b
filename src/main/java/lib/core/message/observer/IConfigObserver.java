package lib.core.message.observer;

/** Observer of OBSERVER_CONFIG: the server config has been loaded. */
public interface IConfigObserver {

    void onConfigLoaded(boolean success);
}
