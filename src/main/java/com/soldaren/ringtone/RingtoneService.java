package com.soldaren.ringtone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The charge-ringtone settings, reached across processes: the interface DuoChargeService hands out
 * (its ChargeBinder extends RingtoneServiceStub) and RingServiceHolder holds for other processes.
 * Written by hand in the form the aidl tool generates.
 */
public interface RingtoneService extends IInterface {

    void setChargeRingtoneEnable(boolean enable) throws RemoteException;

    boolean isChargeRingtoneEnable() throws RemoteException;

    void setChargeRingtone(String filePath, String name, int chargeType, boolean isVideo, float aspect)
            throws RemoteException;

    String getTypeChargeRingName(int chargeType) throws RemoteException;

    boolean isTypeChargeRingEnable(int chargeType) throws RemoteException;

    void setTypeChargeRingEnable(int chargeType, boolean enable) throws RemoteException;

    String getTypeChargeRingPath(int chargeType) throws RemoteException;

    float getTypeVideoAspect(int chargeType) throws RemoteException;

    boolean isTypeVideoChargeRing(int chargeType) throws RemoteException;

    /**
     * The service side: unpacks each call from its Parcel and runs it on this object.
     */
    abstract class RingtoneServiceStub extends Binder implements RingtoneService {
        public static final String DESCRIPTOR = "com.soldaren.ringtone.RingtoneService";

        static final int TRANSACTION_setChargeRingtoneEnable = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isChargeRingtoneEnable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setChargeRingtone = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getTypeChargeRingName = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isTypeChargeRingEnable = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setTypeChargeRingEnable = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getTypeChargeRingPath = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getTypeVideoAspect = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isTypeVideoChargeRing = IBinder.FIRST_CALL_TRANSACTION + 8;

        public RingtoneServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when the binder lives in this process, else a proxy that sends each
         * call through the binder.
         */
        public static RingtoneService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RingtoneService) {
                return (RingtoneService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_setChargeRingtoneEnable || code > TRANSACTION_isTypeVideoChargeRing) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setChargeRingtoneEnable:
                    setChargeRingtoneEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isChargeRingtoneEnable:
                    boolean enabled = isChargeRingtoneEnable();
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                case TRANSACTION_setChargeRingtone:
                    String filePath = data.readString();
                    String name = data.readString();
                    int chargeType = data.readInt();
                    boolean isVideo = data.readInt() != 0;
                    float aspect = data.readFloat();
                    setChargeRingtone(filePath, name, chargeType, isVideo, aspect);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTypeChargeRingName:
                    String ringName = getTypeChargeRingName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(ringName);
                    return true;
                case TRANSACTION_isTypeChargeRingEnable:
                    boolean typeEnabled = isTypeChargeRingEnable(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(typeEnabled ? 1 : 0);
                    return true;
                case TRANSACTION_setTypeChargeRingEnable:
                    int type = data.readInt();
                    setTypeChargeRingEnable(type, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTypeChargeRingPath:
                    String path = getTypeChargeRingPath(data.readInt());
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                case TRANSACTION_getTypeVideoAspect:
                    float videoAspect = getTypeVideoAspect(data.readInt());
                    reply.writeNoException();
                    reply.writeFloat(videoAspect);
                    return true;
                default:
                    boolean video = isTypeVideoChargeRing(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(video ? 1 : 0);
                    return true;
            }
        }

        /**
         * The client side in another process: packs each call into a Parcel for the service.
         */
        private static class Proxy implements RingtoneService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call; {@code writer} fills the arguments, the reply is returned unread
             * past the exception header. The caller recycles it.
             */
            private Parcel call(int code, ParcelWriter writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setChargeRingtoneEnable(boolean enable) throws RemoteException {
                call(TRANSACTION_setChargeRingtoneEnable, d -> d.writeInt(enable ? 1 : 0)).recycle();
            }

            @Override
            public boolean isChargeRingtoneEnable() throws RemoteException {
                Parcel reply = call(TRANSACTION_isChargeRingtoneEnable, d -> { });
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void setChargeRingtone(String filePath, String name, int chargeType, boolean isVideo, float aspect)
                    throws RemoteException {
                call(TRANSACTION_setChargeRingtone, d -> {
                    d.writeString(filePath);
                    d.writeString(name);
                    d.writeInt(chargeType);
                    d.writeInt(isVideo ? 1 : 0);
                    d.writeFloat(aspect);
                }).recycle();
            }

            @Override
            public String getTypeChargeRingName(int chargeType) throws RemoteException {
                Parcel reply = call(TRANSACTION_getTypeChargeRingName, d -> d.writeInt(chargeType));
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isTypeChargeRingEnable(int chargeType) throws RemoteException {
                Parcel reply = call(TRANSACTION_isTypeChargeRingEnable, d -> d.writeInt(chargeType));
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void setTypeChargeRingEnable(int chargeType, boolean enable) throws RemoteException {
                call(TRANSACTION_setTypeChargeRingEnable, d -> {
                    d.writeInt(chargeType);
                    d.writeInt(enable ? 1 : 0);
                }).recycle();
            }

            @Override
            public String getTypeChargeRingPath(int chargeType) throws RemoteException {
                Parcel reply = call(TRANSACTION_getTypeChargeRingPath, d -> d.writeInt(chargeType));
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public float getTypeVideoAspect(int chargeType) throws RemoteException {
                Parcel reply = call(TRANSACTION_getTypeVideoAspect, d -> d.writeInt(chargeType));
                float result = reply.readFloat();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isTypeVideoChargeRing(int chargeType) throws RemoteException {
                Parcel reply = call(TRANSACTION_isTypeVideoChargeRing, d -> d.writeInt(chargeType));
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }
        }

        /** Writes one call's arguments. */
        private interface ParcelWriter {
            void write(Parcel data);
        }
    }
}
