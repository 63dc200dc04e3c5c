/*
 * Connects calls from the AIR side to a thermal, label and pin printer library, and to Android
 * dialogs for choosing a printer. call takes a command name and its arguments, sends them on to a
 * private method, and turns any result back into an AIR value. Command builders are stored in
 * _cmdArr and referred to by index, and every byte sequence crosses the boundary as Base64 text.
 * The expected order is initANE to register the observer, then setPrinter to create _rtPrinter,
 * then a choose dialog to store a config, then connect. Connection results arrive later through
 * printerObserverCallback, which updates the shared device fields and dispatches JSON events.
 */
package com.ixranex.rongta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.myflashlab.Conversions;
import com.ixranex.rongta.dialog.BluetoothDeviceChooseDialog;
import com.ixranex.rongta.dialog.UsbDeviceChooseDialog;
import com.ixranex.rongta.utils.SPUtils;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.bean.WiFiConfigBean;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.CpclFactory;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.cmd.PinFactory;
import com.rt.printerlibrary.cmd.TscFactory;
import com.rt.printerlibrary.cmd.ZplFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.PIFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.connect.WiFiFactory;
import com.rt.printerlibrary.factory.printer.LabelPrinterFactory;
import com.rt.printerlibrary.factory.printer.PinPrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance holds all printer, dialog and command state across calls. It also receives the
 * library's connection callbacks, so the fields below are changed both by AIR calls and by
 * observer events.
 */
public class AirCommand implements FREFunction, PrinterObserver {
    /**
     * Taken from the first FREContext passed to call and kept. Every dialog, preference read and
     * system service lookup goes through it.
     */
    private Activity _activity;
    /**
     * Preference keys under which the WiFi dialog saves the last address and port it used.
     */
    private final String SP_KEY_IP = "ip";
    private final String SP_KEY_PORT = "port";
    /**
     * The connection type from setPrinter, and -1 before that. 1 means Bluetooth, 3 WiFi and 4 USB
     * in showChooseDialog and connect; 2 and any other value open no dialog and start no
     * connection.
     */
    private int _currentConType = -1;
    /**
     * The printer family from setPrinter. It uses the same numbering as createCmd: 1 ESC thermal,
     * 2 to 4 label, 5 pin.
     */
    private int _currentCmdType = -1;
    /**
     * Null until setPrinter succeeds, and replaced by each later setPrinter. getConnectState
     * reports 1 while it is null.
     */
    private RTPrinter _rtPrinter = null;

    /**
     * Interfaces that the observer reported as connected. State 1 appends one, state 0 removes it,
     * and showConnectedDialog lists them in this order.
     */
    private ArrayList<PrinterInterface> _printerInterfaceArrayList = new ArrayList<>();

    /**
     * The interface from the last connection event or pick in the connected list. initPrinter
     * hands it to each new printer, so a new setPrinter keeps the current link. A disconnect event
     * sets it back to null.
     */
    private PrinterInterface _curPrinterInterface = null;
    /**
     * True once a choose dialog stored a config, a connected device was picked, or a connection
     * was reported. connect refuses to run while it is false. disconnect and the state 0 event
     * clear it.
     */
    private boolean _hasDevice = false;
    /**
     * One of WiFiConfigBean, BluetoothEdrConfigBean or UsbConfigBean, stored by the choose dialog
     * for the current connection type. connect casts it by _currentConType, so a config chosen
     * under one type and then used after setPrinter switches type fails that cast.
     */
    private Object _configObj = null;
    /**
     * Every builder made by createCmd. The index returned to AIR is the handle for all cmd_
     * commands. Entries are never removed, so a handle stays valid as long as this object lives.
     */
    private ArrayList<Cmd> _cmdArr = new ArrayList<>();

    /**
     * Set when the demo dialog is shown and when its OK button is pressed.
     */
    private boolean isDialogCalled = false;
    private boolean isDialogClicked = false;

    /**
     * call looks up the first argument with valueOf, so the name must match a constant exactly,
     * case included. Any other string makes valueOf throw IllegalArgumentException.
     */
    private enum commands {
        isTestVersion,
        initANE, setPrinter, getConnectState, showChooseDialog, showConnectedDialog, connect, disconnect, writeMsgAsync,
        createCmd, cmd_getHeaderCmd, cmd_setChartsetName, cmd_getChartsetName, cmd_append, cmd_getTextCmd, cmd_getLFCRCmd,
        cmd_getAppendCmds, cmd_clear, cmd_getSelfTestCmd, cmd_getEndCmd, cmd_getLFCmd, cmd_getCRCmd, cmd_getBitmapCmd, cmd_getBarcodeCmd,
        cmd_getBeepCmd, cmd_getAllCutCmd, cmd_getHalfCutCmd
    }

    /**
     * Returns at once when any demo extension is present or this extension is registered. Only
     * otherwise does it show a modal notice.
     */
    private void showTestVersionDialog() {
        if (com.myflashlab.dependency.overrideAir.MyExtension.hasAnyDemoAne()
                || com.myflashlab.dependency.overrideAir.MyExtension.isAneRegistered(MyExtension.ANE_NAME)) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
        dialogBuilder.setTitle("DEMO ANE!");
        dialogBuilder.setMessage("The library '" + MyExtension.ANE_NAME + "' is not registered!");
        // Not cancelable, so back or an outside tap can't close it; only OK does.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                isDialogClicked = true;
            }
        });

        AlertDialog myAlert = dialogBuilder.create();
        myAlert.show();
        // Set right after show and before the user answers. The OK handler sets isDialogClicked
        // later.
        isDialogCalled = true;
    }

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
        String command = Conversions.AirToJava_String(params[0]);
        FREObject result = null;
        // Only the first call sets the activity. Later contexts are ignored.
        if (_activity == null) {
            _activity = context.getActivity();
        }

        switch (commands.valueOf(command)) {
            case isTestVersion:
                showTestVersionDialog();
                break;

            case initANE:
                // Without this registration no connection events reach printerObserverCallback, so
                // connect would never produce DEVICE_CONNECTION_STATE events.
                PrinterObserverManager.getInstance().add(this);
                break;

            case setPrinter:
                // params[1] is the printer family (1 to 5) and params[2] is the connection type (1
                // to 4).
                initPrinter(Conversions.AirToJava_Integer(params[1]), Conversions.AirToJava_Integer(params[2]));
                break;

            case getConnectState:
                // 0 connected, 1 not connected or no printer yet, 2 connecting.
                result = Conversions.JavaToAir_Integer(getConnectState());
                break;

            case showChooseDialog:
                showChooseDialog();
                break;

            case showConnectedDialog:
                showConnectedDialog();
                break;

            case connect:
                // true only means an attempt was started, or that the type has no connection step.
                // The outcome arrives later as a DEVICE_CONNECTION_STATE event.
                result = Conversions.JavaToAir_Boolean(connect());
                break;

            case disconnect:
                disconnect();
                break;

            case writeMsgAsync:
                writeMsgAsync(Conversions.AirToJava_String(params[1]));
                break;

            case createCmd:
                // params[1] is the command family; the returned integer is the new handle.
                result = Conversions.JavaToAir_Integer(createCmd(Conversions.AirToJava_Integer(params[1])));
                break;

            case cmd_getHeaderCmd:
                result = Conversions.JavaToAir_String(cmd_getHeaderCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_setChartsetName:
                cmd_setChartsetName(_cmdArr.get(Conversions.AirToJava_Integer(params[1])), Conversions.AirToJava_String(params[2]));
                break;

            case cmd_getChartsetName:
                result = Conversions.JavaToAir_String(cmd_getChartsetName(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_append:
                // params[2] is Base64 text holding the bytes to append.
                cmd_append(_cmdArr.get(Conversions.AirToJava_Integer(params[1])), Conversions.AirToJava_String(params[2]));
                break;

            case cmd_getTextCmd:
                // params[2] is the JSON text settings and params[3] is the text to print. The
                // result is null if the charset fails.
                result = Conversions.JavaToAir_String(cmd_getTextCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1])), Conversions.AirToJava_String(params[2]), Conversions.AirToJava_String(params[3])));
                break;

            case cmd_getLFCRCmd:
                result = Conversions.JavaToAir_String(cmd_getLFCRCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_getAppendCmds:
                result = Conversions.JavaToAir_String(cmd_getAppendCmds(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_clear:
                cmd_clear(_cmdArr.get(Conversions.AirToJava_Integer(params[1])));
                break;

            case cmd_getSelfTestCmd:
                result = Conversions.JavaToAir_String(cmd_getSelfTestCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_getEndCmd:
                result = Conversions.JavaToAir_String(cmd_getEndCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_getLFCmd:
                result = Conversions.JavaToAir_String(cmd_getLFCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;

            case cmd_getCRCmd:
                result = Conversions.JavaToAir_String(cmd_getCRCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;
            // params[2] is the JSON bitmap settings and params[3] is the bitmap. On SdkException
            // the message is traced and result stays null.
            case cmd_getBitmapCmd:
                try {
                    result = Conversions.JavaToAir_String(cmd_getBitmapCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1])), Conversions.AirToJava_String(params[2]), Conversions.AirToJava_Bitmap(params[3])));
                } catch (SdkException e) {
                    toTrace("cmd_getBitmapCmd: " + e.getMessage());
                }
                break;
            // params[2] is the barcode type code, params[3] the JSON settings and params[4] the
            // content. On SdkException AIR gets null.
            case cmd_getBarcodeCmd:
                try {
                    result = Conversions.JavaToAir_String(cmd_getBarcodeCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1])), Conversions.AirToJava_Integer(params[2]), Conversions.AirToJava_String(params[3]), Conversions.AirToJava_String(params[4])));
                } catch (SdkException e) {
                    toTrace("cmd_getBarcodeCmd: " + e.getMessage());
                }
                break;
            case cmd_getBeepCmd:
                result = Conversions.JavaToAir_String(cmd_getBeepCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;
            case cmd_getAllCutCmd:
                result = Conversions.JavaToAir_String(cmd_getAllCutCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;
            case cmd_getHalfCutCmd:
                result = Conversions.JavaToAir_String(cmd_getHalfCutCmd(_cmdArr.get(Conversions.AirToJava_Integer(params[1]))));
                break;
        }

        return result;
    }

    private String cmd_getHalfCutCmd(Cmd cmd) {
        // The command bytes travel to AIR as one line with no line breaks, and every method that
        // decodes input from AIR uses the same flag.
        return Base64.encodeToString(cmd.getHalfCutCmd(), Base64.NO_WRAP);
    }

    private String cmd_getAllCutCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getAllCutCmd(), Base64.NO_WRAP);
    }

    private String cmd_getBeepCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getBeepCmd(), Base64.NO_WRAP);
    }

    /**
     * The type starts as UPC_A, so 0 and any number not listed below give UPC_A. For example, 9
     * gives CODE128 and 42 falls through to UPC_A.
     */
    private String cmd_getBarcodeCmd(Cmd cmd, int barcodeType, String barcodeSettingStr, String barcodeContent) throws SdkException {
        BarcodeType type = BarcodeType.UPC_A;
        switch (barcodeType) {
            case 1:
                type = BarcodeType.UPC_E;
                break;
            case 2:
                type = BarcodeType.EAN13;
                break;
            case 3:
                type = BarcodeType.EAN14;
                break;
            case 4:
                type = BarcodeType.EAN8;
                break;
            case 5:
                type = BarcodeType.CODE39;
                break;
            case 6:
                type = BarcodeType.ITF;
                break;
            case 7:
                type = BarcodeType.CODABAR;
                break;
            case 8:
                type = BarcodeType.CODE93;
                break;
            case 9:
                type = BarcodeType.CODE128;
                break;
            case 10:
                type = BarcodeType.GS1;
                break;
            case 11:
                type = BarcodeType.QR_CODE;
                break;
        }
        // The settings are parsed before the library call. A malformed settings string still
        // produces a BarcodeSetting, with any fields after the failing key left at their defaults.
        return Base64.encodeToString(cmd.getBarcodeCmd(type, convertJsonToBarcodeSetting(barcodeSettingStr), barcodeContent), Base64.NO_WRAP);
    }

    private String cmd_getBitmapCmd(Cmd cmd, String bitmapSettingStr, Bitmap bitmap) throws SdkException {
        // Bitmap options come from convertJsonToBitmapSetting. SdkException from the library goes
        // up to call, which traces it.
        return Base64.encodeToString(cmd.getBitmapCmd(convertJsonToBitmapSetting(bitmapSettingStr), bitmap), Base64.NO_WRAP);
    }

    private String cmd_getCRCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getCRCmd(), Base64.NO_WRAP);
    }

    private String cmd_getLFCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getLFCmd(), Base64.NO_WRAP);
    }

    private String cmd_getEndCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getEndCmd(), Base64.NO_WRAP);
    }

    private String cmd_getSelfTestCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getSelfTestCmd(), Base64.NO_WRAP);
    }

    private void cmd_clear(Cmd cmd) {
        cmd.clear();
    }

    private String cmd_getAppendCmds(Cmd cmd) {
        return Base64.encodeToString(cmd.getAppendCmds(), Base64.NO_WRAP);
    }

    private String cmd_getLFCRCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getLFCRCmd(), Base64.NO_WRAP);
    }

    /**
     * textSettingsStr is parsed by convertJsonToTextSettings. Keys that are missing keep the
     * library defaults. A charset the library can't encode with gives null.
     */
    private String cmd_getTextCmd(Cmd cmd, String textSettingsStr, String text) {
        byte[] bytes = null;
        try {
            bytes = cmd.getTextCmd(convertJsonToTextSettings(textSettingsStr), text);
        } catch (UnsupportedEncodingException e) {
            toTrace(e.getMessage());
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The Base64 text must be decodable with the same flags. Malformed input makes Base64.decode
     * throw IllegalArgumentException before anything is appended.
     */
    private void cmd_append(Cmd cmd, String str) {
        cmd.append(Base64.decode(str, Base64.NO_WRAP));
    }

    /**
     * The charset name goes back and forth as plain text, not Base64, because it is a name and not
     * command bytes.
     */
    private String cmd_getChartsetName(Cmd cmd) {
        return cmd.getChartsetName();
    }

    private void cmd_setChartsetName(Cmd cmd, String str) {
        cmd.setChartsetName(str);
    }

    private String cmd_getHeaderCmd(Cmd cmd) {
        return Base64.encodeToString(cmd.getHeaderCmd(), Base64.NO_WRAP);
    }

    /**
     * Numbering: 1 ESC, 2 TSC, 3 CPCL, 4 ZPL, 5 pin, the same numbers setPrinter uses for its
     * printer family. Any other number leaves cmd null, and that null is still stored and gets an
     * index.
     */
    private int createCmd(int cmdType) {
        Cmd cmd = null;
        switch (cmdType) {
            case 1:
                cmd = new EscFactory().create();
                break;
            case 2:
                cmd = new TscFactory().create();
                break;
            case 3:
                cmd = new CpclFactory().create();
                break;
            case 4:
                cmd = new ZplFactory().create();
                break;
            case 5:
                cmd = new PinFactory().create();
                break;
        }
        this._cmdArr.add(cmd);
        // The handle is the position of the new entry. The first call returns 0, the third returns
        // 2, and so on.
        return this._cmdArr.size() - 1;
    }

    /**
     * Lists the connected interfaces by the string form of their configs. AIR gets
     * {"devices":[...]} under DEVICES_DIALOG_RESULT, plus "selectedDevice" when one is picked. obj
     * is shared by all three listeners, so the device list is filled once before the dialog opens.
     */
    private void showConnectedDialog() {
        final JSONObject obj = new JSONObject();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this._activity);
        dialog.setTitle(R.string.dialog_title_connected_devlist);

        // strArr and devicesArr are filled in list order, so position i from the click listener
        // points at entry i of _printerInterfaceArrayList.
        String[] strArr = new String[this._printerInterfaceArrayList.size()];
        JSONArray devicesArr = new JSONArray();

        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = this._printerInterfaceArrayList.get(i).getConfigObject().toString();
            devicesArr.put(this._printerInterfaceArrayList.get(i).getConfigObject().toString());
        }

        try {
            obj.put("devices", devicesArr);
        } catch (Exception e) {
            toTrace(e.getMessage());
        }

        // With no connected interfaces, the dialog shows a message instead of items, and only
        // cancel or back can close it.
        if (strArr.length > 0) {
            dialog.setItems(strArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Picking an entry makes it the printer's interface and the current one, with
                    // no new connect. _rtPrinter must already exist from setPrinter.
                    AirCommand.this._hasDevice = true;
                    AirCommand.this._rtPrinter.setPrinterInterface(AirCommand.this._printerInterfaceArrayList.get(i));
                    AirCommand.this._curPrinterInterface = AirCommand.this._printerInterfaceArrayList.get(i);

                    try {
                        obj.put("selectedDevice", AirCommand.this._printerInterfaceArrayList.get(i).getConfigObject().toString());
                        MyExtension.toDispatch(MyExtension.DEVICES_DIALOG_RESULT, obj.toString());
                    } catch (Exception e) {
                        AirCommand.this.toTrace(e.getMessage());
                    }
                }
            });
        } else {
            dialog.setMessage(R.string.pls_connect_printer_first);
        }
        // Cancel and back both send the JSON without "selectedDevice". That way AIR gets an answer
        // whether the user picks, presses cancel or backs out.
        dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyExtension.toDispatch(MyExtension.DEVICES_DIALOG_RESULT, obj.toString());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyExtension.toDispatch(MyExtension.DEVICES_DIALOG_RESULT, obj.toString());
            }
        });
        dialog.show();
    }

    /**
     * Starts at 1, so a missing printer, and any library state not listed, both report as not
     * connected. For example, Connecting maps to 2.
     */
    private int getConnectState() {
        int connectState = 1;

        if (this._rtPrinter != null) {
            switch (this._rtPrinter.getConnectState()) {
                case Connected:
                    connectState = 0;
                    break;
                case NoConnect:
                    connectState = 1;
                    break;
                case Connecting:
                    connectState = 2;
                    break;
            }
        }
        return connectState;
    }

    /**
     * Replaces the printer object for a new family and connection type. The old printer is
     * disconnected first, and the current interface is carried over. Family 1 makes a thermal
     * printer, 2 to 4 a label printer, 5 a pin printer. Any other number leaves _rtPrinter as it
     * was, so the type fields change but the printer object does not.
     */
    private void initPrinter(int cmdType, int connectionType) {
        // The old printer is disconnected only when it exists and has an interface attached.
        if (this._rtPrinter != null && this._rtPrinter.getPrinterInterface() != null) {
            this._rtPrinter.disConnect();
        }

        this._currentConType = connectionType;
        this._currentCmdType = cmdType;

        switch (this._currentCmdType) {
            case 1:
                this._rtPrinter = new ThermalPrinterFactory().create();
                break;
            case 2:
            case 3:
            case 4:
                this._rtPrinter = new LabelPrinterFactory().create();
                break;
            case 5:
                this._rtPrinter = new PinPrinterFactory().create();
                break;
        }
        assert this._rtPrinter != null;
        // _curPrinterInterface may be null here, for example before any connection event has
        // arrived.
        this._rtPrinter.setPrinterInterface(this._curPrinterInterface);
    }

    /**
     * Opens the dialog that matches _currentConType, and the dialog reports back under
     * CHOOSE_DIALOG_RESULT. With no printer, it sends an error event at once instead. The event's
     * type is then -1 if setPrinter was never called.
     */
    private void showChooseDialog() {
        if (this._rtPrinter == null) {
            toTrace("call setPrinter first");
            try {
                JSONObject obj = new JSONObject();
                obj.put("state", 0);
                obj.put("type", this._currentConType);
                obj.put("msg", "Error: call setPrinter first");
                MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
            } catch (JSONException e) {
                toTrace(e.getMessage());
            }
        } else {
            // Type 2 and unknown types return with no dialog and no event, so AIR receives nothing
            // for them.
            switch (this._currentConType) {
                case 1:
                    showBluetoothDeviceChooseDialog();
                    return;
                case 2:
                default:
                    return;
                case 3:
                    showWifiChooseDialog();
                    return;
                case 4:
                    showUSBDeviceChooseDialog();
                    return;
            }
        }
    }

    /**
     * Asks for an IP address and port and stores them as a WiFiConfigBean. OK sends state 1 with
     * the config. Cancel and back send state 0 "canceled". No connection is made until connect is
     * called.
     */
    private void showWifiChooseDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this._activity);
        dialog.setTitle(R.string.dialog_tip);
        View view = LayoutInflater.from(this._activity).inflate(R.layout.dialog_wifi_config, null);
        final EditText et_wifi_ip = view.findViewById(R.id.et_wifi_ip);
        final EditText et_wifi_port = view.findViewById(R.id.et_wifi_port);
        // The address and port saved last time fill the fields in advance. The defaults are
        // "192.168." and "9100".
        String spIp = SPUtils.get(this._activity, SP_KEY_IP, "192.168.").toString();
        String spPort = SPUtils.get(this._activity, SP_KEY_PORT, "9100").toString();
        et_wifi_ip.setText(spIp);
        // Puts the cursor after the prefilled address, so typing continues from there.
        et_wifi_ip.setSelection(spIp.length());
        et_wifi_port.setText(spPort);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String ip = et_wifi_ip.getText().toString();
                String port = et_wifi_port.getText().toString();
                // An empty port field falls back to the same number the prefill uses.
                if (TextUtils.isEmpty(port)) {
                    port = "9100";
                }
                // Empty fields are not saved, so the next dialog keeps the old value. An empty
                // address is still passed into the config below.
                if (!TextUtils.isEmpty(ip)) {
                    SPUtils.put(AirCommand.this._activity, SP_KEY_IP, ip);
                }
                if (!TextUtils.isEmpty(port)) {
                    SPUtils.put(AirCommand.this._activity, SP_KEY_PORT, port);
                }
                // Integer.parseInt throws NumberFormatException if the port text isn't a decimal
                // integer. In that case no config is stored and no event is sent.
                AirCommand.this._configObj = new WiFiConfigBean(ip, Integer.parseInt(port));
                AirCommand.this._hasDevice = true;
                try {
                    JSONObject obj = new JSONObject();
                    // Event format shared by all choose dialogs: state 1 success or 0
                    // cancel/error, type is the connection type (here 3 for WiFi), msg is the
                    // config string or "canceled".
                    obj.put("state", 1);
                    obj.put("type", 3);
                    obj.put("msg", AirCommand.this._configObj.toString());
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 0);
                    obj.put("type", 3);
                    obj.put("msg", "canceled");
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 0);
                    obj.put("type", 3);
                    obj.put("msg", "canceled");
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the Bluetooth device list. A click stores a BluetoothEdrConfigBean for the device and
     * sends state 1 with type 1. The dialog's dismissed callback sends state 0 "canceled".
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceChooseDialog bluetoothDeviceChooseDialog = new BluetoothDeviceChooseDialog();
        bluetoothDeviceChooseDialog.setOnDeviceItemClickListener(new BluetoothDeviceChooseDialog.onDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(BluetoothDevice device) {
                // Devices without a name are traced by address alone. Named ones are traced as
                // "name [address]".
                if (TextUtils.isEmpty(device.getName())) {
                    AirCommand.this.toTrace(device.getAddress());
                } else {
                    AirCommand.this.toTrace(device.getName() + " [" + device.getAddress() + "]");
                }
                AirCommand.this._configObj = new BluetoothEdrConfigBean(device);
                AirCommand.this._hasDevice = true;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 1);
                    obj.put("type", 1);
                    obj.put("msg", AirCommand.this._configObj.toString());
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }

            @Override
            public void onDialogDismissed() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 0);
                    obj.put("type", 1);
                    obj.put("msg", "canceled");
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }
        });
        // Shown through the activity's fragment manager with no tag.
        bluetoothDeviceChooseDialog.show(this._activity.getFragmentManager(), null);
    }

    /**
     * Opens the USB device list. A click builds a UsbConfigBean with a permission PendingIntent,
     * sends state 1 with type 4, and then closes the dialog. Cancelling sends state 0 "canceled".
     */
    private void showUSBDeviceChooseDialog() {
        final UsbDeviceChooseDialog usbDeviceChooseDialog = new UsbDeviceChooseDialog();
        usbDeviceChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter items are UsbDevice objects, so the clicked position gives the
                // device directly.
                UsbDevice usbDevice = (UsbDevice) parent.getAdapter().getItem(position);
                // A broadcast PendingIntent whose action is the app's package name, with request
                // code 0 and flags 0. connectUSB hands it to requestPermission when access has not
                // yet been granted.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(AirCommand.this._activity, 0, new Intent(AirCommand.this._activity.getApplicationInfo().packageName), 0);
                AirCommand.this.toTrace(AirCommand.this._activity.getString(R.string.adapter_usbdevice) + usbDevice.getDeviceId());
                AirCommand.this._configObj = new UsbConfigBean(AirCommand.this._activity, usbDevice, permissionIntent);
                AirCommand.this._hasDevice = true;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 1);
                    obj.put("type", 4);
                    obj.put("msg", AirCommand.this._configObj.toString());
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
                // Closed by hand after the event is sent, because a click does not close this
                // dialog on its own.
                usbDeviceChooseDialog.dismiss();
            }
        });
        usbDeviceChooseDialog.setOnCancelListener(new UsbDeviceChooseDialog.onDialogCancelListener() {
            @Override
            public void onDialogDismissed() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("state", 0);
                    obj.put("type", 4);
                    obj.put("msg", "canceled");
                    MyExtension.toDispatch(MyExtension.CHOOSE_DIALOG_RESULT, obj.toString());
                } catch (JSONException e) {
                    AirCommand.this.toTrace(e.getMessage());
                }
            }
        });

        usbDeviceChooseDialog.show(this._activity.getFragmentManager(), null);
    }

    /**
     * Disconnects and forgets the chosen device. Afterwards a choose dialog must run again before
     * connect will proceed. With no device chosen it only traces a message and changes nothing.
     */
    private void disconnect() {
        if (!this._hasDevice) {
            toTrace(this._activity.getString(R.string.main_discon_click_repeatedly));
            return;
        }
        if (this._rtPrinter != null && this._rtPrinter.getPrinterInterface() != null) {
            this._rtPrinter.disConnect();
        }
        this._hasDevice = false;
        this._configObj = null;
    }

    /**
     * Returns false only when no device has been chosen. Each connection type returns true,
     * including 2 and unknown types where nothing happens. Connection failures are traced inside
     * the connectX methods and do not change the return value.
     */
    private boolean connect() {
        if (!this._hasDevice) {
            toTrace(this._activity.getString(R.string.main_pls_choose_device));
            return false;
        }
        // Pairs with the "connection end" trace in the state 1 callback, so the two times show how
        // long connecting took.
        toTrace("RT connection start：" + System.currentTimeMillis());
        switch (this._currentConType) {
            case 1:
                // The cast relies on the Bluetooth dialog having stored _configObj under the
                // current type.
                connectBluetooth((BluetoothEdrConfigBean) this._configObj);
                return true;
            case 2:
            default:
                return true;
            case 3:
                connectWifi((WiFiConfigBean) this._configObj);
                return true;
            case 4:
                connectUSB((UsbConfigBean) this._configObj);
                return true;
        }
    }

    /**
     * Decodes Base64 from AIR, normally bytes produced by the cmd_ methods, and sends them.
     * _rtPrinter must exist, so setPrinter has to run before this.
     */
    private void writeMsgAsync(String str) {
        this._rtPrinter.writeMsgAsync(Base64.decode(str, Base64.NO_WRAP));
    }

    /**
     * Each call builds a new USB interface from the config and attaches it to the printer. It
     * connects only if the app already has permission for the device. Otherwise it asks for
     * permission and returns without connecting, so connect has to be called again once permission
     * is granted.
     */
    private void connectUSB(UsbConfigBean config) {
        UsbManager usbManager = (UsbManager) this._activity.getSystemService(Context.USB_SERVICE);
        PIFactory piFactory = new UsbFactory();
        PrinterInterface printerInterface = piFactory.create();
        printerInterface.setConfigObject(config);
        this._rtPrinter.setPrinterInterface(printerInterface);
        if (usbManager.hasPermission(config.usbDevice)) {
            try {
                this._rtPrinter.connect(config);
                return;
            } catch (Exception e) {
                toTrace(e.getMessage());
                return;
            }
        }
        usbManager.requestPermission(config.usbDevice, config.pendingIntent);
    }

    /**
     * Builds a new Bluetooth interface for each attempt. Exceptions from connect are traced and
     * swallowed, and success is reported later through the observer.
     */
    private void connectBluetooth(BluetoothEdrConfigBean config) {
        PIFactory piFactory = new BluetoothFactory();
        PrinterInterface printerInterface = piFactory.create();
        printerInterface.setConfigObject(config);
        this._rtPrinter.setPrinterInterface(printerInterface);
        try {
            this._rtPrinter.connect(config);
        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * Same steps as Bluetooth, with a WiFi interface built from the address and port in the
     * config.
     */
    private void connectWifi(WiFiConfigBean config) {
        PIFactory piFactory = new WiFiFactory();
        PrinterInterface printerInterface = piFactory.create();
        printerInterface.setConfigObject(config);
        this._rtPrinter.setPrinterInterface(printerInterface);
        try {
            this._rtPrinter.connect(config);
        } catch (Exception e) {
            toTrace(e.getMessage());
        }
    }

    /**
     * Matches by the string form of the config, not by object identity, and counts an entry only
     * if that interface reports Connected. A matching config that is still connecting therefore
     * gives false.
     */
    private boolean isInConnectList(Object configObj) {
        boolean isInList = false;
        for (int i = 0; i < this._printerInterfaceArrayList.size(); i++) {
            PrinterInterface printerInterface = this._printerInterfaceArrayList.get(i);
            if (configObj.toString().equals(printerInterface.getConfigObject().toString()) && printerInterface.getConnectState() == ConnectStateEnum.Connected) {
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    /**
     * Each key is optional and left at the library default when absent. Keys are read in this
     * fixed order, not in JSON order, and a wrong value type stops the parsing at that key. For
     * example, {"fontStyle":1,"align":"left","bold":true} sets fontStyle, fails on align, and
     * never reaches bold. Malformed JSON gives a fully default TextSetting.
     */
    private TextSetting convertJsonToTextSettings(String str) {
        TextSetting textSetting = new TextSetting();
        try {
            JSONObject obj = new JSONObject(str);
            if (obj.has("fontStyle")) {
                textSetting.setFontStyle(obj.getInt("fontStyle"));
            }
            if (obj.has("pinPrintMode")) {
                textSetting.setPinPrintMode(obj.getInt("pinPrintMode"));
            }
            if (obj.has("align")) {
                textSetting.setAlign(obj.getInt("align"));
            }
            if (obj.has("escFontType")) {
                // 0 to 3 select fonts A to D. Other numbers leave the font unchanged.
                switch (obj.getInt("escFontType")) {
                    case 0:
                        textSetting.setEscFontType(ESCFontTypeEnum.FONT_A_12x24);
                        break;
                    case 1:
                        textSetting.setEscFontType(ESCFontTypeEnum.FONT_B_9x24);
                        break;
                    case 2:
                        textSetting.setEscFontType(ESCFontTypeEnum.FONT_C_9x17);
                        break;
                    case 3:
                        textSetting.setEscFontType(ESCFontTypeEnum.FONT_D_8x16);
                        break;
                }
            }
            if (obj.has("bold")) {
                // Boolean keys become Enable or Disable. A numeric value such as 1 is not a
                // boolean to getBoolean and stops parsing here.
                if (obj.getBoolean("bold")) {
                    textSetting.setBold(SettingEnum.Enable);
                } else {
                    textSetting.setBold(SettingEnum.Disable);
                }
            }
            if (obj.has("italic")) {
                if (obj.getBoolean("italic")) {
                    textSetting.setItalic(SettingEnum.Enable);
                } else {
                    textSetting.setItalic(SettingEnum.Disable);
                }
            }
            if (obj.has("underline")) {
                if (obj.getBoolean("underline")) {
                    textSetting.setUnderline(SettingEnum.Enable);
                } else {
                    textSetting.setUnderline(SettingEnum.Disable);
                }
            }
            if (obj.has("doublePrinting")) {
                if (obj.getBoolean("doublePrinting")) {
                    textSetting.setDoublePrinting(SettingEnum.Enable);
                } else {
                    textSetting.setDoublePrinting(SettingEnum.Disable);
                }
            }
            if (obj.has("doubleWidth")) {
                if (obj.getBoolean("doubleWidth")) {
                    textSetting.setDoubleWidth(SettingEnum.Enable);
                } else {
                    textSetting.setDoubleWidth(SettingEnum.Disable);
                }
            }
            if (obj.has("doubleHeight")) {
                if (obj.getBoolean("doubleHeight")) {
                    textSetting.setDoubleHeight(SettingEnum.Enable);
                } else {
                    textSetting.setDoubleHeight(SettingEnum.Disable);
                }
            }
            if (obj.has("isAntiWhite")) {
                if (obj.getBoolean("isAntiWhite")) {
                    textSetting.setIsAntiWhite(SettingEnum.Enable);
                } else {
                    textSetting.setIsAntiWhite(SettingEnum.Disable);
                }
            }
            if (obj.has("rotation")) {
                // 0 to 3 map to 0, 90, 180 and 270 degrees. Other numbers are ignored.
                switch (obj.getInt("rotation")) {
                    case 0:
                        textSetting.setPrintRotation(PrintRotation.Rotate0);
                        break;
                    case 1:
                        textSetting.setPrintRotation(PrintRotation.Rotate90);
                        break;
                    case 2:
                        textSetting.setPrintRotation(PrintRotation.Rotate180);
                        break;
                    case 3:
                        textSetting.setPrintRotation(PrintRotation.Rotate270);
                        break;
                }
            }
            if (obj.has("isEscSmallCharactor")) {
                if (obj.getBoolean("isEscSmallCharactor")) {
                    textSetting.setIsEscSmallCharactor(SettingEnum.Enable);
                } else {
                    textSetting.setIsEscSmallCharactor(SettingEnum.Disable);
                }
            }
        } catch (JSONException e) {
            toTrace(e.getMessage());
        }
        return textSetting;
    }

    /**
     * Both keys are optional. Any exception is caught and traced, so a bad string still yields a
     * usable default BitmapSetting.
     */
    private BitmapSetting convertJsonToBitmapSetting(String str) {
        BitmapSetting bitmapSetting = new BitmapSetting();
        try {
            JSONObject obj = new JSONObject(str);
            if (obj.has("bimtapLimitWidth")) {
                bitmapSetting.setBimtapLimitWidth(obj.getInt("bimtapLimitWidth"));
            }
            if (obj.has("bmpPrintMode")) {
                // 0 is single colour and 1 is multi colour. Other numbers keep the default.
                switch (obj.getInt("bmpPrintMode")) {
                    case 0:
                        bitmapSetting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_COLOR);
                        break;
                    case 1:
                        bitmapSetting.setBmpPrintMode(BmpPrintMode.MODE_MULTI_COLOR);
                        break;
                }
            }
        } catch (Exception e) {
            toTrace("convertJsonToBitmapSetting: " + e.getMessage());
        }
        return bitmapSetting;
    }

    /**
     * coordinateX, coordinateY and coordinateW are required. If coordinateW is missing, the
     * position is already set but width and every key after it are skipped. If X or Y is missing,
     * nothing is set at all.
     */
    private BarcodeSetting convertJsonToBarcodeSetting(String str) {
        BarcodeSetting setting = new BarcodeSetting();
        try {
            JSONObject obj = new JSONObject(str);
            Position pos = new Position(obj.getInt("coordinateX"), obj.getInt("coordinateY"));
            setting.setPosition(pos);
            setting.setBarcodeWidth(obj.getInt("coordinateW"));
            if (obj.has("rotation")) {
                switch (obj.getInt("rotation")) {
                    case 0:
                        setting.setPrintRotation(PrintRotation.Rotate0);
                        break;
                    case 1:
                        setting.setPrintRotation(PrintRotation.Rotate90);
                        break;
                    case 2:
                        setting.setPrintRotation(PrintRotation.Rotate180);
                        break;
                    case 3:
                        setting.setPrintRotation(PrintRotation.Rotate270);
                        break;
                }
            }
            if (obj.has("barcodeStringPosition")) {
                // 0 no text, 1 above, 2 below, 3 above and below the bars. Other numbers keep the
                // default.
                switch (obj.getInt("barcodeStringPosition")) {
                    case 0:
                        setting.setBarcodeStringPosition(BarcodeStringPosition.NONE);
                        break;
                    case 1:
                        setting.setBarcodeStringPosition(BarcodeStringPosition.ABOVE_BARCODE);
                        break;
                    case 2:
                        setting.setBarcodeStringPosition(BarcodeStringPosition.BELOW_BARCODE);
                        break;
                    case 3:
                        setting.setBarcodeStringPosition(BarcodeStringPosition.ABOVE_BELOW_BARCODE);
                        break;
                }
            }
            if (obj.has("qrcodeDotSize")) {
                setting.setQrcodeDotSize(obj.getInt("qrcodeDotSize"));
            }
            if (obj.has("qrcodeEccLevel")) {
                // 0 to 3 map to error correction levels L, M, Q and H, from least to most
                // redundancy.
                switch (obj.getInt("qrcodeEccLevel")) {
                    case 0:
                        setting.setQrcodeEccLevel(QrcodeEccLevel.L);
                        break;
                    case 1:
                        setting.setQrcodeEccLevel(QrcodeEccLevel.M);
                        break;
                    case 2:
                        setting.setQrcodeEccLevel(QrcodeEccLevel.Q);
                        break;
                    case 3:
                        setting.setQrcodeEccLevel(QrcodeEccLevel.H);
                        break;
                }
            }
        } catch (Exception e) {
            toTrace("convertJsonToBarcodeSetting: " + e.getMessage());
        }
        return setting;
    }

    @Override
    public void printerObserverCallback(final PrinterInterface printerInterface, final int state) {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    // State 0 is a disconnect: the interface leaves the list, the current one is
                    // cleared, and connect needs a new choice. The event includes configStr only
                    // when the interface and its config are known.
                    case 0:
                        AirCommand.this._curPrinterInterface = null;
                        AirCommand.this._printerInterfaceArrayList.remove(printerInterface);
                        AirCommand.this._hasDevice = false;
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("state", 0);
                            if (printerInterface != null && printerInterface.getConfigObject() != null) {
                                obj.put("configStr", printerInterface.getConfigObject().toString());
                            }
                            MyExtension.toDispatch(MyExtension.DEVICE_CONNECTION_STATE, obj.toString());
                        } catch (Exception e) {
                            AirCommand.this.toTrace(e.getMessage());
                        }
                        return;
                    // State 1 is a connection: the interface is recorded, attached to _rtPrinter
                    // and sent to AIR with its config string. _rtPrinter must already exist here.
                    case 1:
                        AirCommand.this.toTrace("RT connection end：" + System.currentTimeMillis());
                        AirCommand.this._curPrinterInterface = printerInterface;
                        AirCommand.this._printerInterfaceArrayList.add(printerInterface);
                        AirCommand.this._rtPrinter.setPrinterInterface(printerInterface);
                        AirCommand.this._hasDevice = true;
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("state", 1);
                            obj.put("configStr", printerInterface.getConfigObject().toString());
                            MyExtension.toDispatch(MyExtension.DEVICE_CONNECTION_STATE, obj.toString());
                            return;
                        } catch (JSONException e) {
                            AirCommand.this.toTrace(e.getMessage());
                            return;
                        }
                    // Any other state number is ignored, with no event sent.
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
        toTrace("printerReadMsgCallback: " + Arrays.toString(bytes));
    }

    /**
     * Traces go out under the extension name and this class's simple name, so they can be told
     * apart from other classes' output.
     */
    private void toTrace(String msg) {
        com.myflashlab.dependency.overrideAir.MyExtension.toTrace(MyExtension.ANE_NAME, this.getClass().getSimpleName(), msg);
    }
}
