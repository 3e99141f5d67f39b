package core.lib.app.manager;

import com.soldaren.core.data.DataManager;

/** Another name of the app's data modules; the work is DataManager's. */
public class UserManager extends DataManager {
}
