package framework.ringtone.data.list;

import com.soldaren.base.bean.DDList;

/**
 * Another name of LetterSessionList (the user's private-letter sessions), as the session rows
 * see it; the work is LetterSessionList's, which is a SessionList.
 */
public interface SessionList extends DDList {
}
