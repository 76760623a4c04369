/*
 * Drives a USB serial card reader from an Android activity. Public get/set methods check the
 * reader state, store the caller's listener, set mode flags and write a command frame; replies
 * arrive later and asynchronously. A ReadThread polls the driver while mIsOpen is true, turns each
 * chunk of bytes into lowercase hex text and posts it to the handler, whose UseOutput routes it by
 * CurrentType to one put method. Every command write sets CurrentType first, so the next reply is
 * parsed by the matching put method. Multi-step operations are chains: a put method inspects the
 * reply and the flags IsContinuousRead, IdContinuous, isIDUID, isDeviceType and isICUID, then
 * either sends the next command or fires a listener. In the dual-card loop DeviceType alternates
 * between A and B, and getCardDevice must succeed first because most operations refuse to run
 * while mIsOpen is false.
 */
package com.alnefen.byyj;

import usb.serial.driver.UsbSerialDriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import app.codec.GenderCode;
import app.codec.HexCodec;
import app.codec.NationCodes;

import com.dornevio.BYYJ;
import com.alnefen.byyj.Interface.onCardDeviceListener;
import com.alnefen.byyj.Interface.onContinuousReadListener;
import com.alnefen.byyj.Interface.onDeviceAntennaListener;
import com.alnefen.byyj.Interface.onDeviceTypeListener;
import com.alnefen.byyj.Interface.onICReadListener;
import com.alnefen.byyj.Interface.onICVerifyListener;
import com.alnefen.byyj.Interface.onICWriteListener;
import com.alnefen.byyj.Interface.onReadICUIDListener;
import com.alnefen.byyj.Interface.onReadIDUIDListener;
import com.alnefen.byyj.Interface.onReadIdInfoListener;
import com.alnefen.byyj.beans.C_IdCard;
import com.alnefen.byyj.beans.I_IdCard;
import com.alnefen.byyj.beans.IdCardBean;
import com.alnefen.byyj.beans.J_IdCard;

/**
 * Mode flags, listeners and reply buffers are plain public fields: the public methods write them
 * and the reply handlers read them. Each listener field holds the callback passed to the latest
 * call of its operation, and the next call replaces it rather than adding to it.
 */
public class M53Helper {
    // 身份证证件信息
    public onCardDeviceListener mOnCardDeviceListener;
    /**
     * Set by getReadIdInfoSingle and getReadIdInfoContinuous and fed by both the plain and the
     * fingerprint read handlers. sendReadIdInfoListener nulls it after the stop-continuous
     * message, so a later read must pass a listener again.
     */
    public onReadIdInfoListener mOnReadIdInfoListener;
    public onReadIDUIDListener mOnReadIDUIDListener;
    public onReadICUIDListener mOnReadICUIDListener;
    public onDeviceAntennaListener mOnDeviceAntennaListener;
    public onDeviceTypeListener mOnDeviceTypeListener;
    /**
     * Receives every step of the dual-card loop. sendContinuousReadListener drops it after the
     * flag 4 report, so only a fresh getContinuousRead call receives further reports.
     */
    public onContinuousReadListener mOnContinuousReadListener;
    // IC 操作
    public onICVerifyListener mOnICVerifyListener;
    public onICReadListener mOnICReadListener;
    public onICWriteListener mOnICWriteListener;

    // Default Activity
    public Activity mContext;
    /**
     * Every control transfer, write and read goes through this driver. Writes use its
     * writeTimeout, and the read thread polls readData on it until mIsOpen turns false.
     */
    public UsbSerialDriver driver;

    /**
     * Action string given to UsbSerialDriver, together with the UsbManager and the activity, when
     * the driver is built in the constructor.
     */
    public final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
    /**
     * Volatile because the ReadThread loop reads it on its own thread. getCardDevice sets it true
     * just before starting that thread, and stopDriver sets it false to end the loop.
     */
    public volatile boolean mIsOpen;            //读卡器是否连接：读卡器连接为true
    public final String TAG3 = "M53HelperTAG";
    /**
     * 是否连续读双卡
     */
    public boolean IsContinuousRead;
    /**
     * 身份证连续读
     */
    public boolean IdContinuous;
    /**
     * Read by putSelectedCard after a successful select. True sends command 4, whose reply goes to
     * putIdCardFingerprint; false sends command 3, which putIdReadCard handles.
     */
    public boolean IsFingerprint;
    /**
     * 读取ID_UID
     */
    public boolean isIDUID;
    /**
     * 检测设备A/B
     */
    public boolean isDeviceType;
    /**
     * 读取IC_UID
     */
    public boolean isICUID;

    /**
     * 当前状态
     */
    public int CurrentType;

    /**
     * Indexed by CardPasswordType, which getICVerify limits to 0 or 1. Each entry keeps its
     * trailing space because it is concatenated straight into the space-separated verify payload.
     */
    public final String[] IcType = {"60 ", "62 "};

    /**
     * 操作身份证拼接数据
     */
    public StringBuffer stringBuffer1, stringBuffer2;
    /**
     * 指纹数据大小
     */
    public int idInfoSize;
    /**
     * 设备类型
     */
    public String DeviceType = "";

    /**
     * M53操作助手
     *
     * @param context MainActivity
     */
    public M53Helper(Activity context) {
        // The activity is the context for the USB service, for the string resources that hold the
        // command frames, and for the dialogs shown here and in getCardDevice.
        mContext = context;

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // The driver is built before the USB host check, so this field is set even on a device
        // that then shows the exit dialog.
        driver = new UsbSerialDriver(usbManager, mContext, ACTION_USB_PERMISSION);
        // 判断是否支持USB HOST
        PackageManager pm = driver.context.getPackageManager();
        // Construction does not stop when USB host is missing: the dialog below is shown and the
        // object is still returned to the caller.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("您的手机不支持USB HOST，请更换其他手机再试！")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's only button ends the whole process rather than just
                            // closing the dialog.
                            System.exit(0);
                        }
                    }).create();
            // Touches outside the dialog are ignored, so the confirm button is the way out of it;
            // back-key handling is left at the dialog default.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Flag values used by the dual-card loop: 0 for a refused start, 1 for an IC UID read (idUID
     * set), 2 for an ID card read (idCard set), 3 for a search step and 4 for the stop report.
     * After flag 4 the listener is dropped, so a late reply cannot reach it.
     */
    private void sendContinuousReadListener(boolean success, int flag, String msg, String idUID, IdCardBean idCard) {
        if (mOnContinuousReadListener != null) {
            if (flag == 4) {
                mOnContinuousReadListener.getContinuousReadBack(success, flag, msg, idUID, idCard);
                mOnContinuousReadListener = null;
            } else {
                mOnContinuousReadListener.getContinuousReadBack(success, flag, msg, idUID, idCard);
            }
        }
    }

    private void sendDeviceTypeListener(boolean success, String msg) {
        if (mOnDeviceTypeListener != null) {
            mOnDeviceTypeListener.getDeviceTypeBack(success, msg);
        }
    }

    /**
     * Flag codes in use: 0 connected, 1 disconnected on request, -1 open failed, -2 chip init
     * failed, -3 no connection after open, -4 no device found, -5 line configuration failed.
     */
    private void sendCardDeviceListener(boolean success, int flag, String msg) {
        if (mOnCardDeviceListener != null) {
            mOnCardDeviceListener.getCardDeviceBack(success, flag, msg);
        }
    }

    private void sendReadIdInfoListener(boolean success, String msg, IdCardBean idCard) {
        if (mOnReadIdInfoListener != null) {
            // The listener is released only when the message text exactly equals the one
            // getReadIdInfoContinuous sends on stop, so the two string literals must stay
            // identical.
            if (msg.equals("已关闭连续读卡")) {
                mOnReadIdInfoListener.getReadIdInfoBack(success, msg, idCard);
                mOnReadIdInfoListener = null;
            } else {
                mOnReadIdInfoListener.getReadIdInfoBack(success, msg, idCard);
            }
        }
    }

    private void sendReadIDUIDListener(boolean success, String msg) {
        if (mOnReadIDUIDListener != null) {
            mOnReadIDUIDListener.getReadIDUIDBack(success, msg);
        }
    }

    private void sendAntennaListener(boolean success, String msg) {
        if (mOnDeviceAntennaListener != null) {
            mOnDeviceAntennaListener.getIcReadBack(success, msg);
        }
    }

    private void sendReadICUIDListener(boolean success, String msg, String UIDNumber) {
        if (mOnReadICUIDListener != null) {
            mOnReadICUIDListener.getReadICUIDBack(success, msg, UIDNumber);
        }
    }

    private void sendICVerify(boolean isSuccess, String msg) {
        if (mOnICVerifyListener != null) {
            mOnICVerifyListener.getIcVerifyBack(isSuccess, msg);
        }
    }

    private void sendICRead(boolean isSuccess, String msg, String ReadNumber) {
        if (mOnICReadListener != null) {
            mOnICReadListener.getICReadBack(isSuccess, msg, ReadNumber);
        }
    }

    private void sendICWrite(boolean isSuccess, String msg) {
        if (mOnICWriteListener != null) {
            mOnICWriteListener.getICWriteBack(isSuccess, msg);
        }
    }

    //初始化驱动
    private void onConfig() {
        // 串口线路参数，115200 波特率对应的分频值为 52363
        int lineControl = (3 | 0xc0) << 8 | 0x9c;
        // lineControl is (0x03 | 0xC0) << 8 | 0x9C = 0xC3 << 8 | 0x9C = 0xC39C, which is 50076. A
        // negative control-transfer result reports -5 and tears the connection down; otherwise the
        // caller gets the 0 connected report.
        if (driver.controlOut(161, lineControl, 52363) < 0) {
            sendCardDeviceListener(false, -5, "波特率配置失败");
            stopDriver();
        } else {
            sendCardDeviceListener(true, 0, "设备已连接");
        }
    }

    /**
     * CurrentType is set before writing so that UseOutput sends the reply to the matching put
     * method, and the frames come from string resources decoded as hex. Codes 11 to 13 have no
     * case because verify, read and write build their own frames. Any other code writes nothing
     * and leaves CurrentType unchanged.
     */
    private void sendInstructions(int code) {
        switch (code) {
            case 1:
                CurrentType = 1;
                byte[] findCard = HexCodec.hexToBytes(mContext.getString(R.string.FindCard));
                driver.writeData(findCard, findCard.length, driver.writeTimeout);
                break;
            case 2:
                CurrentType = 2;
                byte[] pickCard = HexCodec.hexToBytes(mContext.getString(R.string.PickCard));
                driver.writeData(pickCard, pickCard.length, driver.writeTimeout);
                break;
            case 3:
                CurrentType = 3;
                byte[] readCard = HexCodec.hexToBytes(mContext.getString(R.string.CardReader));
                driver.writeData(readCard, readCard.length, driver.writeTimeout);
                break;
            case 4:
                CurrentType = 4;
                byte[] readCardWithFingerprint = HexCodec.hexToBytes(mContext.getString(R.string.CardReader1));
                driver.writeData(readCardWithFingerprint, readCardWithFingerprint.length, driver.writeTimeout);
                break;
            case 5:
                CurrentType = 5;
                byte[] continuousRead = HexCodec.hexToBytes(mContext.getString(R.string.ContinuousCardReader));
                driver.writeData(continuousRead, continuousRead.length, driver.writeTimeout);
                break;
            case 6:
                CurrentType = 6;
                byte[] idCardUid = HexCodec.hexToBytes(mContext.getString(R.string.UID));
                driver.writeData(idCardUid, idCardUid.length, driver.writeTimeout);
                break;
            case 7:
                CurrentType = 7;
                byte[] closeAntenna = HexCodec.hexToBytes(mContext.getString(R.string.CloseAntenna));
                driver.writeData(closeAntenna, closeAntenna.length, driver.writeTimeout);
                break;
            case 8:
                CurrentType = 8;
                byte[] openAntenna = HexCodec.hexToBytes(mContext.getString(R.string.OpenAntenna));
                driver.writeData(openAntenna, openAntenna.length, driver.writeTimeout);
                break;
            case 9:
                CurrentType = 9;
                byte[] typeA = HexCodec.hexToBytes(mContext.getString(R.string.TYPE_A));
                driver.writeData(typeA, typeA.length, driver.writeTimeout);
                break;
            case 10:
                CurrentType = 10;
                byte[] icCardUid = HexCodec.hexToBytes(mContext.getString(R.string.IC));
                driver.writeData(icCardUid, icCardUid.length, driver.writeTimeout);
                break;
            case 14:
                CurrentType = 14;
                byte[] typeB = HexCodec.hexToBytes(mContext.getString(R.string.TYPE_B));
                driver.writeData(typeB, typeB.length, driver.writeTimeout);
                break;
            default:
                break;
        }
    }

    /**
     * 读IC数据
     */
    private void readIcBlock(int icBlockNumber) {
        // CurrentType 12 routes the reply to putIcRead. Like sendInstructions, it is set before
        // the write.
        CurrentType = 12;
        // The block number, already limited to 0..63 by getICRead, is appended to a fixed payload
        // prefix. The text is then split into byte pairs, given to appendCrc16, turned back into
        // hex, prefixed with 02 02 and converted to bytes.
        String IC_Read_Before = "03 00 08 02 " + HexCodec.intToHex(icBlockNumber);
        //读IC头
        String[] payloadPairs = HexCodec.splitHexPairs(IC_Read_Before);
        // 读IC长度
        byte[] payloadWithCrc = HexCodec.appendCrc16(payloadPairs);
        // 读IC验证码
        String payloadWithCrcHex = HexCodec.bytesToHex(payloadWithCrc);
        // 读IC尾
        String frameHex = ("02 02 " + payloadWithCrcHex).toUpperCase();
        // 读IC发送指令
        byte[] bytes = HexCodec.hexToBytes(frameHex);
        driver.writeData(bytes, bytes.length, driver.writeTimeout);
    }

    /**
     * 写IC数据
     */
    private void writeIcBlock(int icBlockNumber, String icContent) {
        // Uses the same frame pipeline as readIcBlock but with a different prefix and CurrentType
        // 13, so the reply goes to putIcWrite. icContent arrives already padded to 32 hex
        // characters by getIcwrite.
        CurrentType = 13;
        //写IC初始数据
        String IC_Write_Before = "13 00 09 02 " + HexCodec.intToHex(icBlockNumber) + icContent;

        //写IC头
        String[] payloadPairs = HexCodec.splitHexPairs(IC_Write_Before);
        // 写IC长度
        byte[] payloadWithCrc = HexCodec.appendCrc16(payloadPairs);
        // 写IC验证码
        String payloadWithCrcHex = HexCodec.bytesToHex(payloadWithCrc);
        // 写IC尾
        String frameHex = ("02 02 " + payloadWithCrcHex).toUpperCase();
        // 写IC发送指令
        byte[] bytes = HexCodec.hexToBytes(frameHex);
        driver.writeData(bytes, bytes.length, driver.writeTimeout);
    }

    //重置获取数组
    public static byte[] resetArray(byte[] array) {
        // Zeroes the array in place and returns the same reference, so the ReadThread keeps a
        // single buffer. For example, {1,2,3,4} becomes {0,0,0,0} in the same object.
        byte[] zeros = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = zeros[i];
        }
        return array;
    }

    //使用拿到的数据
    private void UseOutput(String rString) {
        // Empty text is dropped before routing. Otherwise CurrentType, set by the last command
        // written, picks one handler; 0, its starting value, or any value without a case is
        // ignored.
        if (!rString.equals("")) {
            switch (CurrentType) {
                case 1:
                    putFindCard(rString);
                    break;
                case 2:
                    putSelectedCard(rString);
                    break;
                /*读取身份证*/
                case 3:
                    putIdReadCard(rString);
                    break;
                /*读取指纹*/
                case 4:
                    putIdCardFingerprint(rString);
                    break;
                /*连续一直读身份证*/
                case 5:
                    putIdContinuous(rString);
                    break;
                case 6:
                    putIdCardUID(rString);
                    break;
                case 7:
                    putCloseAntenna(rString);
                    break;
                case 8:
                    putOpenAntenna(rString);
                    break;
                case 9:
                    putTypeA(rString);
                    break;
                case 10:
                    putIcUIDRead(rString);
                    break;
                case 11:
                    putIcVerify(rString);
                    break;
                case 12:
                    putIcRead(rString);
                    break;
                case 13:
                    putIcWrite(rString);
                    break;
                case 14:
                    putTypeB(rString);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 写IC数据
     */
    private void putIcWrite(String rString) {
        // Success requires the whole reply to exactly match the Write resource, so that resource
        // must be lowercase hex without spaces, as the read thread produces. On a mismatch the raw
        // reply is appended to the failure text.
        String trim = rString.replaceAll(" ", "");
        if (trim.equals(mContext.getString(R.string.Write))) {
            sendICWrite(true, "写卡成功");
        } else {
            sendICWrite(false, "写卡失败" + trim);
        }
    }

    /**
     * 读IC数据
     */
    private void putIcRead(String rString) {
        String trim = rString.replaceAll(" ", "");
        // Characters 8..10 are the fifth reply byte; only 00 there counts as a successful read.
        String status = trim.substring(8, 10);
        if (status.equals("00")) {
            /*获取大小*/
            int lengthLow = Integer.valueOf(trim.substring(4, 6), 16);
            /*读取头*/
            int lengthHigh = Integer.valueOf(trim.substring(6, 8), 16);
            // The bytes at characters 4..6 and 6..8 are added into one byte count. For example, 00
            // and 13 give 0 + 19 = 19, so the data returned runs from character 10 to 8 + 38 = 46:
            // 36 hex characters, or 18 bytes.
            int length = lengthHigh + lengthLow;
            sendICRead(true, "读卡成功", trim.substring(10, 8 + length * 2));
        } else {
            sendICRead(false, "读卡失败", "");
        }
    }

    /**
     * 核验IC数据密码
     */
    private void putIcVerify(String rString) {
        // The reply is compared exactly with the Verification_Success resource. Any other reply,
        // including a partial chunk, counts as a failed verification.
        String trim = rString.replaceAll(" ", "");
        if (trim.equals(mContext.getString(R.string.Verification_Success))) {
            sendICVerify(true, "核验成功");
        } else {
            sendICVerify(false, "核验失败");
        }
    }

    /**
     * 读IC数据
     */
    private void putIcUIDRead(String rString) {
        String trim = rString.replaceAll(" ", "");
        // A reply equal to IC_Fail means no IC card answered. In the dual-card loop the mode
        // switches to B and the antenna is closed to start the B cycle; otherwise the UID listener
        // gets a failure.
        if (trim.equals(mContext.getString(R.string.IC_Fail))) {
            if (IsContinuousRead) {
                sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                DeviceType = "B";
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendInstructions(7);
            } else {
                sendReadICUIDListener(false, "读取IC卡失败", "");
            }
        } else {
            // Characters 4..6 hold a length byte. At 8 or more, the four UID bytes are taken from
            // characters 14..22, so the reply must be at least 22 hex characters long here.
            int length = Integer.valueOf(trim.substring(4, 6), 16);
            if (length >= 8) {
                if (IsContinuousRead) {
                    // Loop mode reports the UID with flag 1 and asks for the UID again after 100
                    // ms. It therefore keeps reading the IC card while one answers, and only moves
                    // to B after an IC_Fail reply.
                    sendContinuousReadListener(true, 1, "读取IC卡成功", trim.substring(14, 22), null);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(10);
                } else {
                    sendReadICUIDListener(true, "读取IC卡成功", trim.substring(14, 22));
                }
            } else {
                sendReadICUIDListener(false, "读取IC卡失败", "");
            }
        }
    }

    /**
     * 定位并锁定IC信号
     */
    private void putTypeA(String rString) {
        String trim = rString.replaceAll(" ", "");
        // After a successful type A step there are three cases. A UID request (isICUID) goes on to
        // command 10. The dual-card loop reports a search step and also sends 10. A plain
        // setDeviceType call is finished and reported.
        if (trim.equals(mContext.getString(R.string.TYPE_A_Success))) {
            if (isICUID) {//读取IC_UID
                sendInstructions(10);
            } else {
                if (IsContinuousRead) {//连续读身份证和IC
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(10);
                } else {
                    sendDeviceTypeListener(true, "设置type A协议成功");
                }
            }
        } else {
            // On failure there are three cases. The UID request ends with an error. The loop
            // switches to B and closes the antenna to try the other protocol. A setDeviceType call
            // reports failure.
            if (isICUID) {//读取IC_UID
                sendReadICUIDListener(false, "设置type A协议失败", "");
            } else {
                if (IsContinuousRead) {
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    DeviceType = "B";
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendDeviceTypeListener(false, "设置type A协议失败");
                }
            }
        }
    }

    /**
     * 定位并锁定TypeB
     */
    private void putTypeB(String rString) {
        String trim = rString.replaceAll(" ", "");
        // In the dual-card loop, a successful type B step leads into the ID card chain, starting
        // with find card (command 1); later failures on that chain set DeviceType back to A.
        // Outside the loop it finishes a setDeviceType call.
        if (trim.equals(mContext.getString(R.string.TYPE_B_Success))) {
            if (IsContinuousRead) {//连续读身份证和IC
                sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendInstructions(1);
            } else {
                sendDeviceTypeListener(true, "设置type B协议成功");
            }
        } else {
            // A failed type B step in the loop flips back to A and restarts the cycle by closing
            // the antenna.
            if (IsContinuousRead) {
                sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                DeviceType = "A";
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendInstructions(7);
            } else {
                sendDeviceTypeListener(false, "设置type B协议失败");
            }
        }
    }

    /**
     * 关闭天线
     */
    private void putCloseAntenna(String rString) {
        String trim = rString.replaceAll(" ", "");
        // Closing the antenna is the first step of every chain except a plain open, so the flags
        // decide what follows. isIDUID goes to command 6; isDeviceType, isICUID and the dual-card
        // loop all open the antenna; with no flag set the antenna listener gets the result. The
        // flags are checked in the order isIDUID, isDeviceType, isICUID, then the loop, so the
        // first one set wins.
        if (trim.equals(mContext.getString(R.string.CloseAntenna_Success))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isIDUID) {//读取身份证UID
                sendInstructions(6);
            } else if (isDeviceType) {//检测设备A/B
                sendInstructions(8);
            } else if (isICUID) {//打开天线
                sendInstructions(8);
            } else {
                if (IsContinuousRead) {
                    //在连续读双卡的情况下关闭天线成功
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(8);
                } else {
                    sendAntennaListener(true, "关天线成功");
                }
            }
        } else {
            if (isIDUID) {
                sendReadIDUIDListener(false, "关天线失败");
            } else if (isDeviceType) {//检测设备A/B
                sendDeviceTypeListener(false, "关天线失败");
            } else if (isICUID) {//读取IC_UID
                sendReadICUIDListener(false, "关天线失败", "");
            } else {
                if (IsContinuousRead) {
                    //在连续读双卡的情况下关闭天线失败
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    // On a failed close in the loop, DeviceType is toggled (A becomes B, anything
                    // else becomes A). The close is then sent again after 100 ms with the other
                    // protocol selected.
                    if (DeviceType.equals("A")) {
                        DeviceType = "B";
                    } else {
                        DeviceType = "A";
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendAntennaListener(false, "关天线失败");
                }
            }
        }
    }

    /**
     * 打开天线
     */
    private void putOpenAntenna(String rString) {
        String trim = rString.replaceAll(" ", "");
        // After the antenna opens, isDeviceType and the dual-card loop choose command 9 for A and
        // 14 for B, while isICUID always uses 9. If DeviceType is neither A nor B nothing further
        // is sent, and with no flag set the antenna listener gets the result.
        if (trim.equals(mContext.getString(R.string.OpenAntenna_Success))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isDeviceType) {
                if (DeviceType.equals("A")) {
                    sendInstructions(9);
                } else if (DeviceType.equals("B")) {
                    sendInstructions(14);
                }
            } else if (isICUID) {//设置type A协议

                sendInstructions(9);
            } else {
                if (IsContinuousRead) {
                    //在连续读双卡的情况下打开天线成功
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (DeviceType.equals("A")) {
                        sendInstructions(9);
                    } else if (DeviceType.equals("B")) {
                        sendInstructions(14);
                    }
                } else {
                    sendAntennaListener(true, "开天线成功");
                }
            }
        } else {
            // On failure each mode reports through its own listener. The loop toggles DeviceType
            // and restarts from closing the antenna, the same as in putCloseAntenna.
            if (isDeviceType) {//检测设备A/B
                sendDeviceTypeListener(false, "关天线失败");
            } else if (isICUID) {//读取IC_UID
                sendReadICUIDListener(false, "关天线失败", "");
            } else {
                if (IsContinuousRead) {
                    //在连续读双卡的情况下打开天线失败
                    sendContinuousReadListener(false, 3, "正在寻卡", "", null);
                    if (DeviceType.equals("A")) {
                        DeviceType = "B";
                    } else {
                        DeviceType = "A";
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendAntennaListener(false, "开天线失败");
                }
            }
        }
    }

    /**
     * 读取ID_UID
     */
    private void putIdCardUID(String rString) {
        String trim = rString.replaceAll(" ", "");
        // The UID_Fail resource is matched exactly. Any other reply shorter than 34 hex characters
        // (17 bytes) also counts as a failure.
        if (trim.equals(mContext.getString(R.string.UID_Fail))) {
            sendReadIDUIDListener(false, "读取身份证UID失败");
        } else {
            if (trim.length() < 34) {
                sendReadIDUIDListener(false, "读取身份证UID失败");
            } else {
                // The UID is the 16 hex characters at 10..26: eight bytes starting right after the
                // first five reply bytes.
                sendReadIDUIDListener(true, "身份证UID:" + trim.substring(10, 26));
            }
        }
    }

    /**
     * 身份证一直读
     */
    private void putIdContinuous(String rString) {
        String trim = rString.replaceAll(" ", "");
        // A reply matching ContinuousCardReader_Success sends command 5 again, keeping the reader
        // in its continuous read. Any other reply leaves it: the dual-card loop goes back to
        // closing the antenna with DeviceType A, and otherwise find card (command 1) is sent.
        if (trim.equals(mContext.getString(R.string.ContinuousCardReader_Success))) {
            sendInstructions(5);
        } else {
            if (IsContinuousRead) {
                DeviceType = "A";
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendInstructions(7);
            } else {
                sendInstructions(1);
            }
        }
    }

    /**
     * 读取指纹
     */
    private void putIdCardFingerprint(String rString) {
        String trim = rString.replaceAll(" ", "");
        // Replies of 22 hex characters (11 bytes) or fewer are treated as a failed read. Longer
        // chunks are appended to stringBuffer2 until the whole frame has arrived over several
        // reads.
        if (trim.length() > 22) {
            if (stringBuffer2 == null) {
                stringBuffer2 = new StringBuffer();
            }
            stringBuffer2.append(trim);
            String header = stringBuffer2.substring(0, 6);
            // When the accumulated text starts with the aaaaaa header, the two bytes at 10..14
            // give the frame size. idInfoSize is only updated here, so a buffer that does not
            // start with this header is compared against the size kept from an earlier frame.
            if (header.equals("aaaaaa")) {
                String sizeHex = stringBuffer2.substring(10, 14);
                // 7 is added to the size and the sum doubled to get a length in hex characters.
                // For example, a size of 0x0100 gives (256 + 7) * 2 = 526.
                idInfoSize = ((int) (Long.parseLong(sizeHex, 16) + 7)) * 2;
            }
            if (stringBuffer2.length() >= idInfoSize) {
                // The first 28 hex characters (14 bytes) are skipped and the rest up to idInfoSize
                // is kept. The buffer is then cleared so the next card starts a new frame. The
                // layout below needs data to reach 2564 characters for the photo, so idInfoSize
                // must be at least 2592.
                String data = stringBuffer2.substring(28, idInfoSize);
                stringBuffer2 = null;
                IdCardBean idCardBean = new IdCardBean();
                String cType = data.substring(480, 482);
                if (cType.equals("20")) {
                    idCardBean.setIdType("C");
                    C_IdCard cIdCard = new C_IdCard();
                    cIdCard.setC_Name(HexCodec.decodeUnicodeHex(data.substring(4, 64)));
                    cIdCard.setC_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(64, 68))));
                    cIdCard.setC_National(NationCodes.nameForCode(HexCodec.decodeUnicodeHex(data.substring(68, 76))));
                    cIdCard.setC_Born(HexCodec.decodeUnicodeHex(data.substring(76, 108)));
                    cIdCard.setC_Address(HexCodec.decodeUnicodeHex(data.substring(108, 248)));
                    cIdCard.setC_IdNumber(HexCodec.decodeUnicodeHex(data.substring(248, 320)));
                    cIdCard.setC_IssuingAuthority(HexCodec.decodeUnicodeHex(data.substring(320, 380)));
                    cIdCard.setC_StartTime(HexCodec.decodeUnicodeHex(data.substring(380, 412)));
                    cIdCard.setC_EndTime(HexCodec.decodeUnicodeHex(data.substring(412, 444)));

                    BYYJ photoDecoder = new BYYJ();
                    // The photo is the 2048 hex characters at 516..2564, which is 1024 bytes. They
                    // are handed to BYYJ.decodeBitmap and the resulting Bitmap is stored on the
                    // card.
                    String photoHex = data.substring(516, 2564);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    cIdCard.setC_IdCardBitmap(photo);
                    String fingerprintSizeHex = data.substring(0, 4);
                    // The leading four hex characters are read as a number: any value above 0
                    // marks the card as having fingerprint data, and 0 marks it as having none.
                    int fingerprintSize = Integer.parseInt(fingerprintSizeHex, 16);
                    if (fingerprintSize > 0) {
                        cIdCard.setC_Fingerprint("有指纹信息");
                    } else {
                        cIdCard.setC_Fingerprint("无指纹信息");
                    }
                    idCardBean.setC_IdCard(cIdCard);
                } else if (cType.equals("30")) {
                    idCardBean.setIdType("J");
                    J_IdCard jIdCard = new J_IdCard();
                    jIdCard.setJ_Name(HexCodec.decodeUnicodeHex(data.substring(4, 64)));
                    jIdCard.setJ_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(64, 68))));
                    jIdCard.setJ_Born(HexCodec.decodeUnicodeHex(data.substring(76, 108)));

                    jIdCard.setJ_Address(HexCodec.decodeUnicodeHex(data.substring(108, 248)));
                    jIdCard.setJ_IdNumber(HexCodec.decodeUnicodeHex(data.substring(248, 320)));
                    jIdCard.setJ_IssuingAuthority(HexCodec.decodeUnicodeHex(data.substring(320, 380)));
                    jIdCard.setJ_StartTime(HexCodec.decodeUnicodeHex(data.substring(380, 412)));
                    jIdCard.setJ_EndTime(HexCodec.decodeUnicodeHex(data.substring(412, 444)));
                    jIdCard.setJ_PassNumber(HexCodec.decodeUnicodeHex(data.substring(444, 480)));
                    jIdCard.setJ_IssueNumber(HexCodec.decodeUnicodeHex(data.substring(480, 488)));

                    BYYJ photoDecoder = new BYYJ();
                    String photoHex = data.substring(516, 2564);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    jIdCard.setJ_IdCardBitmap(photo);
                    String fingerprintSizeHex = data.substring(0, 4);
                    int fingerprintSize = Integer.parseInt(fingerprintSizeHex, 16);
                    if (fingerprintSize > 0) {
                        jIdCard.setJ_Fingerprint("有指纹信息");
                    } else {
                        jIdCard.setJ_Fingerprint("无指纹信息");
                    }
                    idCardBean.setJ_idCard(jIdCard);
                } else if (cType.equals("31")) {
                    idCardBean.setIdType("I");
                    I_IdCard iIdCard = new I_IdCard();
                    iIdCard.setI_EName(HexCodec.decodeUnicodeHex(data.substring(4, 244)));
                    iIdCard.setI_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(244, 248))));
                    iIdCard.setI_IdNumber(HexCodec.decodeUnicodeHex(data.substring(248, 308)));
                    iIdCard.setI_National(HexCodec.countryName(HexCodec.decodeUnicodeHex(data.substring(308, 320))));
                    iIdCard.setI_CName(HexCodec.decodeUnicodeHex(data.substring(320, 380)));

                    iIdCard.setI_StartTime(HexCodec.decodeUnicodeHex(data.substring(380, 412)));
                    iIdCard.setI_EndTime(HexCodec.decodeUnicodeHex(data.substring(412, 444)));
                    iIdCard.setI_Born(HexCodec.decodeUnicodeHex(data.substring(444, 476)));
                    iIdCard.setI_Version(HexCodec.decodeUnicodeHex(data.substring(476, 484)));
                    iIdCard.setI_AuthorityCode(HexCodec.decodeUnicodeHex(data.substring(484, 500)));

                    BYYJ photoDecoder = new BYYJ();
                    String photoHex = data.substring(516, 2564);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    iIdCard.setI_IdCardBitmap(photo);
                    String fingerprintSizeHex = data.substring(0, 4);
                    int fingerprintSize = Integer.parseInt(fingerprintSizeHex, 16);
                    if (fingerprintSize > 0) {
                        iIdCard.setI_Fingerprint("有指纹信息");
                    } else {
                        iIdCard.setI_Fingerprint("无指纹信息");
                    }
                    idCardBean.setI_idCard(iIdCard);
                }
                // In every mode the single-read listener is told first. The dual-card loop then
                // gets flag 2 with the same bean and, after 100 ms, command 5 is sent. Continuous
                // ID reading sends 5 without a pause, and a single read stops here.
                sendReadIdInfoListener(true, "指纹读卡成功", idCardBean);
                if (IsContinuousRead) {
                    sendContinuousReadListener(true, 2, "身份证读卡成功", "", idCardBean);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(5);
                } else {
                    if (IdContinuous) {
                        sendInstructions(5);
                    }
                }
            }
        } else {
            // A short reply has three outcomes. Continuous ID mode restarts from find card. The
            // dual-card loop drops into the antenna cycle with DeviceType A. Otherwise the single
            // read ends with a failure.
            if (IdContinuous) {
                sendInstructions(1);
            } else {
                if (IsContinuousRead) {
                    DeviceType = "A";
                    sendInstructions(7);
                } else {
                    sendReadIdInfoListener(false, "读卡失败", null);
                }
            }
        }
    }

    /**
     * 读取身份证信息
     */
    private void putIdReadCard(String rString) {
        String trim = rString.replaceAll(" ", "");
        // Replies of 22 hex characters or fewer count as a failed read; longer chunks accumulate
        // in stringBuffer1 across several reads.
        if (trim.length() > 22) {
            if (stringBuffer1 == null) {
                stringBuffer1 = new StringBuffer();
            }
            stringBuffer1.append(trim);
            // Unlike the fingerprint read, this frame has a fixed size. Once 2590 hex characters
            // (1295 bytes) have been collected, characters 28..2590 are parsed, giving 2562
            // characters of data, and any text beyond 2590 is dropped with the buffer.
            if (stringBuffer1.length() >= 2590) {
                String data = stringBuffer1.substring(28, 2590);
                stringBuffer1 = null;
                IdCardBean idCardBean = new IdCardBean();
                // The type code is at 476..478, and every field offset below sits four characters
                // earlier than in the fingerprint layout. Codes 20, 30 and 31 pick the bean; any
                // other code leaves it empty.
                String cType = data.substring(476, 478);
                if (cType.equals("20")) {
                    idCardBean.setIdType("C");
                    C_IdCard cIdCard = new C_IdCard();
                    cIdCard.setC_Name(HexCodec.decodeUnicodeHex(data.substring(0, 60)));
                    cIdCard.setC_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(60, 64))));
                    cIdCard.setC_National(NationCodes.nameForCode(HexCodec.decodeUnicodeHex(data.substring(64, 72))));
                    cIdCard.setC_Born(HexCodec.decodeUnicodeHex(data.substring(72, 104)));
                    cIdCard.setC_Address(HexCodec.decodeUnicodeHex(data.substring(104, 244)));
                    cIdCard.setC_IdNumber(HexCodec.decodeUnicodeHex(data.substring(244, 316)));
                    cIdCard.setC_IssuingAuthority(HexCodec.decodeUnicodeHex(data.substring(316, 376)));
                    cIdCard.setC_StartTime(HexCodec.decodeUnicodeHex(data.substring(376, 408)));
                    cIdCard.setC_EndTime(HexCodec.decodeUnicodeHex(data.substring(408, 440)));
                    // This layout has no fingerprint length, so the fingerprint text is set to
                    // empty.
                    cIdCard.setC_Fingerprint("");
                    BYYJ photoDecoder = new BYYJ();
                    // The photo is at 512..2560: the same 1024 bytes as in the fingerprint layout,
                    // shifted back by four characters.
                    String photoHex = data.substring(512, 2560);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    cIdCard.setC_IdCardBitmap(photo);

                    idCardBean.setC_IdCard(cIdCard);
                } else if (cType.equals("30")) {
                    idCardBean.setIdType("J");
                    J_IdCard jIdCard = new J_IdCard();
                    jIdCard.setJ_Name(HexCodec.decodeUnicodeHex(data.substring(0, 60)));
                    jIdCard.setJ_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(60, 64))));
                    jIdCard.setJ_Born(HexCodec.decodeUnicodeHex(data.substring(72, 104)));

                    jIdCard.setJ_Address(HexCodec.decodeUnicodeHex(data.substring(104, 244)));
                    jIdCard.setJ_IdNumber(HexCodec.decodeUnicodeHex(data.substring(244, 316)));
                    jIdCard.setJ_IssuingAuthority(HexCodec.decodeUnicodeHex(data.substring(316, 376)));
                    jIdCard.setJ_StartTime(HexCodec.decodeUnicodeHex(data.substring(376, 408)));
                    jIdCard.setJ_EndTime(HexCodec.decodeUnicodeHex(data.substring(408, 440)));
                    jIdCard.setJ_PassNumber(HexCodec.decodeUnicodeHex(data.substring(440, 476)));
                    jIdCard.setJ_IssueNumber(HexCodec.decodeUnicodeHex(data.substring(476, 484)));
                    jIdCard.setJ_Fingerprint("");

                    BYYJ photoDecoder = new BYYJ();
                    String photoHex = data.substring(512, 2560);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    jIdCard.setJ_IdCardBitmap(photo);

                    idCardBean.setJ_idCard(jIdCard);
                } else if (cType.equals("31")) {
                    idCardBean.setIdType("I");
                    I_IdCard iIdCard = new I_IdCard();
                    iIdCard.setI_EName(HexCodec.decodeUnicodeHex(data.substring(0, 240)));
                    iIdCard.setI_Gender(GenderCode.genderName(HexCodec.decodeUnicodeHex(data.substring(240, 244))));
                    iIdCard.setI_IdNumber(HexCodec.decodeUnicodeHex(data.substring(244, 304)));
                    iIdCard.setI_National(HexCodec.countryName(HexCodec.decodeUnicodeHex(data.substring(304, 316))));
                    iIdCard.setI_CName(HexCodec.decodeUnicodeHex(data.substring(316, 376)));

                    iIdCard.setI_StartTime(HexCodec.decodeUnicodeHex(data.substring(376, 408)));
                    iIdCard.setI_EndTime(HexCodec.decodeUnicodeHex(data.substring(408, 440)));
                    iIdCard.setI_Born(HexCodec.decodeUnicodeHex(data.substring(440, 472)));
                    iIdCard.setI_Version(HexCodec.decodeUnicodeHex(data.substring(472, 480)));
                    iIdCard.setI_AuthorityCode(HexCodec.decodeUnicodeHex(data.substring(480, 496)));
                    iIdCard.setI_Fingerprint("");

                    BYYJ photoDecoder = new BYYJ();
                    String photoHex = data.substring(512, 2560);
                    byte[] photoBytes = HexCodec.hexToBytes(photoHex.replaceAll(" ", ""));
                    Bitmap photo = photoDecoder.decodeBitmap(photoBytes);
                    iIdCard.setI_IdCardBitmap(photo);

                    idCardBean.setI_idCard(iIdCard);
                }
                sendReadIdInfoListener(true, "读卡成功", idCardBean);
                // In the dual-card loop the bean is also reported with flag 2, and command 5
                // follows without the 100 ms pause the fingerprint path uses.
                if (IsContinuousRead) {
                    sendContinuousReadListener(true, 2, "身份证读卡成功", "", idCardBean);
                    sendInstructions(5);
                } else {
                    if (IdContinuous) {
                        sendInstructions(5);
                    }
                }
            }
        } else {
            if (IdContinuous) {
                sendInstructions(1);
            } else {
                if (IsContinuousRead) {
                    DeviceType = "A";
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendReadIdInfoListener(false, "读卡失败", null);
                }
            }
        }
    }

    /**
     * 选择指定卡片
     */
    private void putSelectedCard(String rString) {
        String trim = rString.replaceAll(" ", "");
        // A successful select leads to the full read, with or without fingerprint according to
        // IsFingerprint. A failed select retries find card in continuous ID mode, falls back to
        // the antenna cycle with DeviceType A in the dual-card loop, or fails the single read.
        if (trim.equals(mContext.getString(R.string.PickCard_Success))) {
            if (IsFingerprint) {
                sendInstructions(4);
            } else {
                sendInstructions(3);
            }
        } else {
            if (IdContinuous) {
                sendInstructions(1);
            } else {
                if (IsContinuousRead) {
                    DeviceType = "A";
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendReadIdInfoListener(false, "选卡失败", null);
                }
            }
        }
    }

    /**
     * 寻找指定卡片
     */
    private void putFindCard(String rString) {
        String trim = rString.replaceAll(" ", "");
        // Find card is the first step of every ID read; success moves on to select (command 2).
        if (trim.equals(mContext.getString(R.string.FindCard_Success))) {
            sendInstructions(2);
        } else {
            if (IdContinuous) {
                // In continuous ID mode a missing card is not an error: the listener gets a
                // searching message and find card is sent again. The reader therefore keeps
                // polling until a card shows up or the mode is switched off.
                sendReadIdInfoListener(false, "正在寻卡", null);
                sendInstructions(1);
            } else {
                if (IsContinuousRead) {
                    DeviceType = "A";
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendInstructions(7);
                } else {
                    sendReadIdInfoListener(false, "寻卡失败", null);
                }
            }
        }
    }

    /**
     * 读取数据线程
     */
    public class ReadThread extends Thread {
        @Override
        public void run() {
            // One 4096-byte buffer is reused for every poll and zeroed after each chunk.
            byte[] buffer = new byte[4096];
            while (mIsOpen) {
                Message msg = Message.obtain();
                // Each chunk is handled on its own, so a frame longer than one read arrives as
                // several messages. This is why the ID read handlers accumulate into stringBuffer1
                // and stringBuffer2.
                int length = driver.readData(buffer, buffer.length);
                if (length > 0) {
                    String rString = new String();
                    if (buffer != null) {
                        for (int i = 0; i < length; i++) {
                            // Signed bytes are shifted into 0..255 and padded to two lowercase
                            // digits: -86 gives 170, written aa, and 5 gives 05. The aaaaaa header
                            // check relies on this lowercase form.
                            String hex = Integer.toHexString(buffer[i] < 0 ? buffer[i] + 256 : buffer[i]);
                            rString = rString + (hex.length() == 1 ? "0" + hex : hex) + " ";
                        }
                        // The spaces added while building are stripped again, so the handler
                        // always gets one unbroken hex string.
                        rString = rString.replaceAll(" ", "");
                    } else {
                        rString = "";
                    }
                    msg.obj = rString;
                    // Reply parsing runs on the handler's thread, not on this read thread.
                    handler.sendMessage(msg);
                    buffer = resetArray(buffer);
                } else {
                    try {
                        // With no data, the loop sleeps 100 ms before polling again and rechecking
                        // mIsOpen.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during construction, so messages run on the
     * looper of the thread that built the helper. Every put method, with its sleeps and follow-up
     * writes, runs on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String rString = (String) msg.obj;
            UseOutput(rString);
        }
    };

    /**
     * 停止
     */
    public void stopDriver() {
        // Clears the dual-card loop and sets the other mode flags to fixed values (isIDUID true,
        // the rest false) before ending the read loop. IdContinuous and the listeners are left
        // unchanged.
        IsContinuousRead = false;
        isIDUID = true;
        isDeviceType = false;
        isICUID = false;
        mIsOpen = false;
        try {
            // The 200 ms pause is longer than the read loop's 100 ms idle sleep, which gives that
            // loop a chance to see mIsOpen as false before the device is closed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        driver.closeDevice();
    }

    /**
     * 读卡器初始化
     *
     * @param isOpen     连接读卡器传true
     * @param OnCardDeviceBack 读卡器连接回调
     */
    public void getCardDevice(boolean isOpen, onCardDeviceListener OnCardDeviceBack) {
        // The listener is stored first so that every outcome below, including a disconnect,
        // reaches it.
        mOnCardDeviceListener = OnCardDeviceBack;
        if (isOpen) {
            // findDevice returning 0 counts as found. openDevice then returns -1 for failure and 0
            // for success; any other value leads to the permission dialog.
            if (driver.findDevice() == 0) {
                int openResult = driver.openDevice();
                if (openResult == -1) {
                    sendCardDeviceListener(false, -1, "打开设备失败，请检查设备连接！");
                    stopDriver();
                } else if (openResult == 0) {
                    // An open that reports success but leaves deviceConnection null is reported as
                    // -3, without calling stopDriver.
                    if (driver.deviceConnection == null) {
                        sendCardDeviceListener(false, -3, "设备打开失败！");
                    } else {
                        // 串口芯片初始化控制序列
                        byte[] buffer = new byte[8];
                        // initialized only becomes true when both controlIn reads return a
                        // non-negative result. The controlOut transfers in between are sent
                        // without checking their results.
                        boolean initialized = false;
                        driver.controlOut(161, 0, 0);
                        if (driver.controlIn(95, 0, buffer) >= 0) {
                            driver.controlOut(154, 4882, 55682);
                            driver.controlOut(154, 3884, 4);
                            if (driver.controlIn(149, 9496, buffer) >= 0) {
                                driver.controlOut(154, 10023, 0);
                                driver.controlOut(164, 255, 0);
                                initialized = true;
                            }
                        }
                        if (initialized) {
                            // mIsOpen must be true before the read thread starts, since its loop
                            // ends as soon as it reads false. onConfig then sets the line
                            // parameters and either sends the connected report or tears the
                            // connection down again.
                            mIsOpen = true;
                            new Thread(new ReadThread()).start();
                            onConfig();        //初始化驱动
                        } else {
                            sendCardDeviceListener(false, -2, "初始化失败！");
                        }
                    }
                } else {
                    // Any other openDevice result shows a dialog: its confirm button exits the
                    // process, and its other button only closes the dialog, leaving the reader
                    // closed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setIcon(R.mipmap.ic_launcher_round);
                    builder.setTitle("未授权限");
                    builder.setMessage("确认退出吗？");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                    builder.setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            } else {
                sendCardDeviceListener(false, -4, "请检查设备连接！");
            }
        } else {
            // With isOpen false, flag 1 is reported before closing, so the listener hears of the
            // disconnect before stopDriver's sleep.
            sendCardDeviceListener(false, 1, "断开连接");
            stopDriver();
        }
    }

    /**
     * 单次读取身份证信息
     *
     * @param isFingerprint  是否读取指纹
     * @param OnReadIdInfoBack 读取身份证回调
     */
    public void getReadIdInfoSingle(boolean isFingerprint, onReadIdInfoListener OnReadIdInfoBack) {
        // Like most operations, this stores the listener and then checks, in order, that the
        // reader is open, continuous ID reading is off and the dual-card loop is off, reporting
        // the first check that fails.
        mOnReadIdInfoListener = OnReadIdInfoBack;
        if (!mIsOpen) {
            sendReadIdInfoListener(false, "读卡器未开启", null);
        } else {
            if (IdContinuous) {
                sendReadIdInfoListener(false, "请先关闭连续读卡", null);
            } else {
                if (IsContinuousRead) {
                    sendReadIdInfoListener(false, "请先关闭混合读卡", null);
                } else {
                    // The IsFingerprint value chosen here later decides, in putSelectedCard, which
                    // read command follows a successful select.
                    IsFingerprint = isFingerprint;
                    sendInstructions(1);
                }
            }
        }
    }

    /**
     * 连续读取身份证信息
     *
     * @param isContinuous     是否开启连续读取，true开启 false不开启
     * @param isFingerprint    是否读取指纹
     * @param OnReadIdInfoBack 读取身份证回调
     */
    public void getReadIdInfoContinuous(boolean isContinuous, boolean isFingerprint, onReadIdInfoListener OnReadIdInfoBack) {
        // Only the dual-card loop blocks this call outright. A start while continuous reading is
        // already on is refused, but a stop is accepted in any state.
        mOnReadIdInfoListener = OnReadIdInfoBack;
        if (!mIsOpen) {
            sendReadIdInfoListener(false, "读卡器未开启", null);
        } else {
            if (IsContinuousRead) {
                sendReadIdInfoListener(false, "请先关闭混合读卡", null);
            } else {
                if (isContinuous && IdContinuous) {
                    sendReadIdInfoListener(false, "正在连续读卡", null);
                } else {
                    IsFingerprint = isFingerprint;
                    // IdContinuous is stored before the command is sent, so the find and select
                    // handlers already see continuous mode on the first reply.
                    IdContinuous = isContinuous;
                    if (IdContinuous) {
                        sendInstructions(1);
                    } else {
                        try {
                            // Stopping only clears the flag, so a reply already in flight may
                            // still be handled. After 200 ms the stop message is sent, which also
                            // makes sendReadIdInfoListener drop the listener.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendReadIdInfoListener(false, "已关闭连续读卡", null);
                    }
                }
            }
        }
    }

    /**
     * 设置读取完整身份信息是否带指纹
     *
     * @param isFingerprint 是否读取指纹
     */
    public void getIsFingerprint(boolean isFingerprint) {
        // Changes only the flag, so an ID read already past its select step is unaffected.
        IsFingerprint = isFingerprint;
    }

    /**
     * 读取ID_UID
     *
     * @param OnReadIDUIDBack 读取ID_UID回调
     */
    public void getReadIDUID(onReadIDUIDListener OnReadIDUIDBack) {
        // Sets isIDUID alone, so putCloseAntenna follows the close with command 6, whose reply
        // goes to putIdCardUID.
        mOnReadIDUIDListener = OnReadIDUIDBack;
        if (!mIsOpen) {
            sendReadIDUIDListener(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendReadIDUIDListener(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendReadIDUIDListener(false, "请先关闭混合读卡");
                } else {
                    IsContinuousRead = false;
                    isIDUID = true;
                    isDeviceType = false;
                    isICUID = false;
                    sendInstructions(7);
                }
            }
        }
    }

    /**
     * 打开天线
     *
     * @param OnDeviceAntennaBack 回调函数
     */
    public void getOpenAntenna(onDeviceAntennaListener OnDeviceAntennaBack) {
        // With all mode flags cleared, putOpenAntenna has no chain to continue and reports
        // straight to the antenna listener.
        mOnDeviceAntennaListener = OnDeviceAntennaBack;
        if (!mIsOpen) {
            sendAntennaListener(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendAntennaListener(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendAntennaListener(false, "请先关闭混合读卡");
                } else {
                    IsContinuousRead = false;
                    isIDUID = false;
                    isDeviceType = false;
                    isICUID = false;
                    sendInstructions(8);
                }
            }
        }
    }

    /**
     * 关闭天线
     *
     * @param OnDeviceAntennaBack 回调函数
     */
    public void getCloseAntenna(onDeviceAntennaListener OnDeviceAntennaBack) {
        // Works like getOpenAntenna but sends command 7; with no flag set, putCloseAntenna reports
        // the result directly.
        mOnDeviceAntennaListener = OnDeviceAntennaBack;
        if (!mIsOpen) {
            sendAntennaListener(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendAntennaListener(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendAntennaListener(false, "请先关闭混合读卡");
                } else {
                    IsContinuousRead = false;
                    isIDUID = false;
                    isDeviceType = false;
                    isICUID = false;
                    sendInstructions(7);
                }
            }
        }
    }

    /**
     * 设置 Device-Type 类型  A or B
     *
     * @param DeviceType           类型
     * @param OnDeviceTypeBack 成功失败回调函数
     */
    public void setDeviceType(String DeviceType, onDeviceTypeListener OnDeviceTypeBack) {
        mOnDeviceTypeListener = OnDeviceTypeBack;
        if (!mIsOpen) {
            sendDeviceTypeListener(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendDeviceTypeListener(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendDeviceTypeListener(false, "请先关闭混合读卡");
                } else {
                    // Only A and B are accepted. Either value is stored and starts the chain close
                    // antenna, open antenna, then TYPE_A (9) or TYPE_B (14), whose handler reports
                    // to this listener. The parameter shadows the field, so this.DeviceType is the
                    // stored value.
                    if (DeviceType.equals("A")) {
                        this.DeviceType = DeviceType;
                        IsContinuousRead = false;
                        isIDUID = false;
                        isICUID = false;
                        isDeviceType = true;
                        sendInstructions(7);
                    } else if (DeviceType.equals("B")) {
                        this.DeviceType = DeviceType;
                        isIDUID = false;
                        IsContinuousRead = false;
                        isICUID = false;
                        isDeviceType = true;
                        sendInstructions(7);
                    } else {
                        sendDeviceTypeListener(false, "Device-Type 设置错误");
                    }
                }
            }
        }
    }

    /**
     * 读IC的UID
     *
     * @param OnReadICUIDBack 读IC的UID回调
     */
    public void getIcCardUIDRead(onReadICUIDListener OnReadICUIDBack) {
        // Runs the chain close antenna, open antenna, type A (9), then IC UID (10). isICUID steers
        // each handler along the chain, and the final reply reaches the listener through
        // putIcUIDRead.
        mOnReadICUIDListener = OnReadICUIDBack;
        if (!mIsOpen) {
            sendReadICUIDListener(false, "读卡器未开启", "");
        } else {
            if (IdContinuous) {
                sendReadICUIDListener(false, "请先关闭连续读卡", "");
            } else {
                if (IsContinuousRead) {
                    sendReadICUIDListener(false, "请先关闭混合读卡", "");
                } else {
                    IsContinuousRead = false;
                    isDeviceType = false;
                    isICUID = true;
                    isIDUID = false;
                    sendInstructions(7);
                }
            }
        }
    }

    /**
     * 连续读双芯片
     *
     * @param IsContinuousRead        是否连续读双芯片
     * @param OnContinuousReadBack 连续读双芯片回调
     */
    public void getContinuousRead(boolean IsContinuousRead, onContinuousReadListener OnContinuousReadBack) {
        // Reports from this method use flag 0 for refusals and flag 4 for a stop.
        mOnContinuousReadListener = OnContinuousReadBack;
        if (!mIsOpen) {
            sendContinuousReadListener(false, 0, "读卡器未开启", "", null);
        } else {
            if (IdContinuous) {
                sendContinuousReadListener(false, 0, "请先关闭连续读卡", "", null);
            } else {
                // The parameter shadows the field, and this.IsContinuousRead holds the current
                // state. Only a second start while the loop is already running is refused; a stop
                // is accepted in any state.
                if (this.IsContinuousRead && IsContinuousRead) {
                    sendContinuousReadListener(false, 0, "请先关闭混合读卡", "", null);
                } else {
                    this.IsContinuousRead = IsContinuousRead;
                    isDeviceType = false;
                    isICUID = false;
                    isIDUID = false;
                    if (IsContinuousRead) {
                        // The loop always starts on the A side by closing the antenna. From then
                        // on the reply handlers alternate DeviceType and keep sending commands
                        // until the flag is cleared.
                        DeviceType = "A";
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendInstructions(7);
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Flag 4 makes sendContinuousReadListener drop the listener after this
                        // report.
                        sendContinuousReadListener(false, 4, "已关闭双卡连读", "", null);
                    }
                }
            }
        }
    }

    /**
     * 核验IC卡秘钥密码
     *
     * @param CardPassword        验证密码
     * @param RegionSelection     选区扇区
     * @param CardPasswordType    密码类型 0和1
     * @param OnICVerifyBack 验证密码回调
     */
    public void getICVerify(int CardPasswordType, int RegionSelection, String CardPassword, onICVerifyListener OnICVerifyBack) {
        mOnICVerifyListener = OnICVerifyBack;
        if (!mIsOpen) {
            sendICVerify(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendICVerify(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendICVerify(false, "请先关闭混合读卡");
                } else {
                    // The checks run in order: key type, then sector 0..63, then a password of
                    // exactly 12 characters, each with its own message.
                    if (CardPasswordType == 0 || CardPasswordType == 1) {
                        if (RegionSelection >= 0 && RegionSelection <= 63) {
                            if (CardPassword.length() != 12) {
                                sendICVerify(false, "请检查密码");
                            } else {
                                // CurrentType 11 is set by hand here because sendInstructions has
                                // no case for verify; it makes the reply reach putIcVerify.
                                CurrentType = 11;
                                //密码插入空格
                                String insertSpace = CardPassword.replaceAll("(.{2})", "$1 ");
                                // The payload is the fixed prefix, the key type entry from IcType,
                                // the sector number from intToHex, then the six password bytes. It
                                // is framed the same way as in readIcBlock.
                                String IC_Verify_Before = "0a 00 07 02 " + IcType[CardPasswordType] + HexCodec.intToHex(RegionSelection) + insertSpace;
                                //读IC头
                                String[] payloadPairs = HexCodec.splitHexPairs(IC_Verify_Before);
                                // 读IC长度
                                byte[] payloadWithCrc = HexCodec.appendCrc16(payloadPairs);
                                // 读IC验证码
                                String payloadWithCrcHex = HexCodec.bytesToHex(payloadWithCrc);
                                // 读IC尾
                                String frameHex = ("02 02 " + payloadWithCrcHex).toUpperCase();
                                //读IC发送指令
                                byte[] bytes = HexCodec.hexToBytes(frameHex);
                                driver.writeData(bytes, bytes.length, driver.writeTimeout);
                            }
                        } else {
                            sendICVerify(false, "请选择正确扇区");
                        }
                    } else {
                        sendICVerify(false, "秘钥类型:0或1");
                    }
                }
            }
        }
    }

    /**
     * 读IC卡内容
     *
     * @param icBlockNumber 读IC卡扇区编号
     * @param OnICReadBack 读IC卡回调
     */
    public void getICRead(int icBlockNumber, onICReadListener OnICReadBack) {
        mOnICReadListener = OnICReadBack;
        if (!mIsOpen) {
            sendICRead(false, "读卡器未开启", "");
        } else {
            if (IdContinuous) {
                sendICRead(false, "请先关闭连续读卡", "");
            } else {
                if (IsContinuousRead) {
                    sendICRead(false, "请先关闭混合读卡", "");
                } else {
                    // Block numbers outside 0..63 are refused before any frame is built.
                    if (icBlockNumber >= 0 && icBlockNumber <= 63) {
                        readIcBlock(icBlockNumber);
                    } else {
                        sendICRead(false, "请选择正确扇区", "");
                    }
                }
            }
        }
    }

    /**
     * 写IC卡内容
     *
     * @param icBlockNumber 写IC指定数据扇区编号
     * @param icContent     写入IC卡内容，16字节，32位，
     * @param OnICWriteBack 写IC卡回调
     */
    public void getIcwrite(int icBlockNumber, String icContent, onICWriteListener OnICWriteBack) {
        mOnICWriteListener = OnICWriteBack;
        if (!mIsOpen) {
            sendICWrite(false, "读卡器未开启");
        } else {
            if (IdContinuous) {
                sendICWrite(false, "请先关闭连续读卡");
            } else {
                if (IsContinuousRead) {
                    sendICWrite(false, "请先关闭混合读卡");
                } else {
                    if (icBlockNumber < 0 || icBlockNumber > 63) {
                        sendICWrite(false, "请选择正确扇区");
                    } else {
                        // icContent is measured in characters: at most 32, which is the hex text
                        // of 16 bytes.
                        if (icContent.length() > 32) {
                            sendICWrite(false, "数据过长");
                        } else {
                            // Shorter content is padded on the right with 0 characters up to 32,
                            // so ABCD becomes ABCD followed by 28 zeros.
                            if (icContent.length() < 32) {
                                StringBuffer stringBuffer = new StringBuffer(icContent);
                                int i = 32 - icContent.length();
                                for (int j = 0; j < i; j++) {
                                    stringBuffer.append("0");
                                }
                                icContent = stringBuffer.toString();
                            }
                            writeIcBlock(icBlockNumber, icContent);
                        }
                    }
                }
            }
        }
    }
}
