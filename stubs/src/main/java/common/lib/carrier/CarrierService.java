// Stand-in for the carriers' colour-ring (cailing) services (the China Mobile, China Telecom and
// China Unicom SDKs and their order pages; not on Maven Central, billing services): no number has
// the colour-ring service or the VIP open and every order is refused, unless a test's own call
// (open) opens a number.
package common.lib.carrier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The carriers' accounts by phone number: colour-ring service, VIP, and the number's rings. */
public final class CarrierService {

    private static final class Account {
        boolean vip;
        final List<String[]> rings = new ArrayList<>();
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private CarrierService() {
    }

    /** For a test only: opens the number's colour-ring service, and its VIP when vip. */
    public static synchronized void open(String phone, boolean vip) {
        Account account = ACCOUNTS.get(phone);
        if (account == null) {
            account = new Account();
            ACCOUNTS.put(phone, account);
        }
        account.vip = vip;
    }

    /** For a test only: every number closed again. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
    }

    public static synchronized boolean isCailingOpen(String phone) {
        return phone != null && ACCOUNTS.containsKey(phone);
    }

    public static synchronized boolean isVip(String phone) {
        return isCailingOpen(phone) && ACCOUNTS.get(phone).vip;
    }

    /**
     * Makes the ring (the carrier's ring id) the number's colour ring; refused unless the number
     * has the service and the VIP open.
     */
    public static synchronized boolean setRing(String phone, String ringId, String name, String artist) {
        if (!isVip(phone) || ringId == null || ringId.isEmpty()) {
            return false;
        }
        List<String[]> rings = ACCOUNTS.get(phone).rings;
        for (int i = rings.size() - 1; i >= 0; i--) {
            if (rings.get(i)[0].equals(ringId)) {
                rings.remove(i);
            }
        }
        rings.add(0, new String[]{ringId, name, artist});
        return true;
    }

    /** The number's rings, the current one first: {ring id, name, artist} each. */
    public static synchronized List<String[]> getRings(String phone) {
        return isCailingOpen(phone) ? new ArrayList<>(ACCOUNTS.get(phone).rings) : new ArrayList<String[]>();
    }

    /** A paid order (a VIP, a month, a confirmed order): the stand-in takes no payment, so it is refused. */
    public static boolean order(String phone, String what) {
        return false;
    }
}
