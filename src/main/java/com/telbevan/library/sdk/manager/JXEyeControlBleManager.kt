/*
 * Drives Bluetooth LE eye-chart devices through the FastBle library and reports each step to an
 * ISDKCallBack. A scan request stores a DeviceConfig under the lowercase MAC. That starts a chain:
 * scan for the address, connect, bind the fixed service and characteristic, open notifications,
 * then write the device-info and HTTP queries. Notification chunks are collected per device into a
 * hex string and decoded into DeviceInfo, and its distance is later required to build the optotype
 * orders sent through sendBLEMessage. The MAC map, the callback, the last command type and the
 * send flag are single fields shared by all devices, and init must run before the other calls so
 * that BleManager is set up.
 */
package com.telbevan.library.sdk.manager

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.telbevan.library.sdk.bean.other.BleData
import com.telbevan.library.sdk.bean.other.DeviceConfig
import com.telbevan.library.sdk.bean.other.DeviceInfo
import com.telbevan.library.sdk.interfaces.ISDKCallBack
import com.telbevan.library.sdk.interfaces.ISDKManager
import com.telbevan.library.sdk.utils.Constant.ErrorMsg.*
import com.telbevan.library.sdk.utils.Constant.OperateType
import com.telbevan.library.utils.ConvertJSON
import com.telbevan.library.utils.HexUtil
import com.telbevan.library.utils.MacUtils
import com.telbevan.library.utils.logd
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import java.nio.charset.Charset
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the one object created in SingletonHolder and exposed as instance
 * is the only one, and init returns that same object.
 */
class JXEyeControlBleManager private constructor() : ISDKManager {

  companion object {
    val instance: JXEyeControlBleManager = SingletonHolder.holder
  }

  private object SingletonHolder {
    val holder = JXEyeControlBleManager()
  }

  private val TAG = JXEyeControlBleManager::class.java.simpleName

  /**
   * Holds the most recent callback passed to scanAndConnectBleDevice or sendBLEMessage, and events
   * from every device go to it. A later call therefore redirects events for devices that are
   * already connected, and onScanning and onConnectSuccess only move on when it is non-null.
   */
  private var mSDKCallBack: ISDKCallBack? = null
  private var mApplication: Application? = null
  /**
   * Holds the type of the last order passed to writeBleData; an unexpected disconnect uses it to
   * choose which error code to report.
   */
  private var mCmdType: OperateType? = null
  /**
   * 设备信息 数据指令
   */
  private val DEVICE_INFO_ORDER = "\$DEVICEINFO?#"

  /**
   * http 链接指令
   */
  private val HTTP_URL_ORDER = "\$HTTPIP?#"

  /**
   * Set to true when a write's last packet succeeds and to false on a write failure; the retry
   * predicate in writeBleData reads it.
   */
  private var mSendStatus = false

  /**
   * 不同距离下，不同视标对应排序中需要修改的数字位数
   */
  private val DIS2_5 = intArrayOf(3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 8, 8)
  private val DIS5   = intArrayOf(2, 2, 2, 3, 3, 3, 4, 4, 5, 6, 7, 8, 8, 8)

  /**
   * checkBleUUID accepts only this service and the characteristic below, and it binds that one
   * characteristic for both writing and notifications.
   */
  private val mServiceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
  private val mCharacterUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")

  /**
   * Per-device state keyed by lowercase MAC. Entries are created by scanAndConnectBleDevice and
   * removed on any disconnect, after which checkMacInfo fails for that MAC until it is scanned
   * again.
   */
  private val mBleDevices = ConcurrentHashMap<String, DeviceConfig>()

  /**
   * Shared by every call to buildEyesightIconOrder and cleared at its start, so only one order can
   * be under construction at a time.
   */
  private val mOrderBuffer = StringBuffer()

  /**
   * Sets the shared BleManager to two reconnect attempts 3 s apart, a 30 s connect timeout and a 5
   * s operation timeout, keeps the application, and returns the singleton so calls can be chained.
   */
  fun init(application: Application): JXEyeControlBleManager {
    BleManager.getInstance().init(application)
    BleManager.getInstance()
      .enableLog(true)
      .setReConnectCount(2, 3000)
      .setConnectOverTime(30000)
      .setOperateTimeout(5000)

    this.mApplication = application
    return instance
  }


  override fun scanAndConnectBleDevice(mac: String, callBack: ISDKCallBack) {
    Log.e(TAG, "scanAndConnectBleDevice")
    TAG.logd("scanAndConnectBleDevice")
    mSDKCallBack = callBack

    // Reuses an existing config, so a rescan keeps the DeviceInfo already collected. Everything
    // from here on uses the lowercase key.
    val config = mBleDevices.get(mac.lowercase()) ?: DeviceConfig()
    config.mac = mac
    config.formatMac = MacUtils.formatMac(mac)

    mBleDevices.put(mac.lowercase(), config)
    bleScan(mac.lowercase())
  }


  /**
   * Guard run at the start of most steps. It checks, in order, that Bluetooth is on, that the MAC
   * is not blank and that a config exists, reports the first failure through the callback, and
   * returns null so the caller stops.
   */
  private fun checkMacInfo(mac: String): DeviceConfig? {
    if (BleManager.getInstance().isBlueEnable.not()) {
      Log.e(TAG, "未开启蓝牙")
      TAG.logd("未开启蓝牙")
      mSDKCallBack?.onError(
        mac,
        BLE_NOT_OPEN_ERROR.key,
        BLE_NOT_OPEN_ERROR.value
      )
      return null
    }
    if (mac.isBlank()) {
      Log.e(TAG, "mac地址为空")
      TAG.logd("mac地址为空")
      mSDKCallBack?.onError(mac,
        BLE_SCAN_ERROR.key,
        BLE_SCAN_ERROR.value)
      return null
    }
    val config = mBleDevices.get(mac.lowercase())
    if (config == null) {
      Log.e(TAG, "config为空")
      TAG.logd("config为空")

      mSDKCallBack?.onError(
        mac,
        DEVICE_SCAN_ERROR.key,
        DEVICE_SCAN_ERROR.value
      )
      return null
    }
    return config
  }

  private fun bleScan(mac: String) {
    val config = checkMacInfo(mac) ?: return

    //当前蓝牙未连接时延迟后扫描
    if (BleManager.getInstance().isConnected(config.formatMac).not()) {
      // Scanning starts after a 2 s delay. If the formatted MAC is already connected, no scan runs
      // and DEVICE_CONNECTED is reported instead.
      Observable.timer(2000, TimeUnit.MILLISECONDS)
        .subscribe({
          // The rule limits results to the formatted MAC and ends the scan after 60 s;
          // onScanFinished then reports DEVICE_SCAN_ERROR if nothing matched.
          val scanRuleConfig = BleScanRuleConfig.Builder()
            .setDeviceMac(config.formatMac)                   //只扫描固定的mac
            .setScanTimeOut(60 * 1000L)              // 扫描超时时间 单位ms
            .build()

          BleManager.getInstance().initScanRule(scanRuleConfig)

          BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
              Log.e(TAG, "开始扫描设备" + success)
              TAG.logd("开始扫描设备" + success)
            }

            override fun onScanning(bleDevice: BleDevice) {

              Log.e(TAG, "扫描到设备：" + bleDevice.name + ";" + bleDevice.mac)
              TAG.logd("扫描到设备：" + bleDevice.name + ";" + bleDevice.mac)
              // The reported MAC has its colons removed and is lowercased to match the key form,
              // and the connection is started from here.
              this@JXEyeControlBleManager.mSDKCallBack?.let {
                it.onDeviceFounded(bleDevice.mac.replace(":", "").lowercase())
                bleConnect(mac)
              }

            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>) {
              Log.e(TAG, "扫描完成：" + ConvertJSON.instance.toJson(scanResultList))
              TAG.logd("扫描完成：" + ConvertJSON.instance.toJson(scanResultList))

              if (scanResultList.isNullOrEmpty()) {
                mSDKCallBack?.onError(
                  mac,
                  DEVICE_SCAN_ERROR.key,
                  DEVICE_SCAN_ERROR.value
                )
              }
            }
          })

        })
    } else {
      mSDKCallBack?.onError(
        mac,
        DEVICE_CONNECTED.key,
        DEVICE_CONNECTED.value
      )
    }
  }


  private fun bleConnect(mac: String) {
    val config = checkMacInfo(mac) ?: return

    // A match arrives while the scan is still running, so the scan is stopped before the
    // connection attempt begins.
    if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
      BleManager.getInstance().cancelScan()
    }

    BleManager.getInstance().connect(config.formatMac, object : BleGattCallback() {

      override fun onStartConnect() {

      }

      override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
        Log.e(TAG, "onConnectFail" + exception.description)
        TAG.logd("onConnectFail" + exception.description)

        mSDKCallBack?.onError(
          mac,
          BLE_CONNECT_ERROR.key,
          BLE_CONNECT_ERROR.value
        )
      }

      override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
        Log.e(TAG, "onConnectSuccess" + status)
        TAG.logd("onConnectSuccess" + status)

        // Later steps read config.bleDevice: the GATT lookup, notify, write and disconnect all
        // need it.
        config.bleDevice = bleDevice
        mBleDevices.put(mac, config)

        mSDKCallBack?.let {
          it.onConnectSuccess(mac)
          checkBleUUID(mac)
        }
      }

      override fun onDisConnected(
        isActiveDisConnected: Boolean,
        bleDevice: BleDevice,
        gatt: BluetoothGatt,
        status: Int
      ) {
        Log.e(TAG, "onDisConnected,是否主动断线" + isActiveDisConnected)
        TAG.logd("onDisConnected,是否主动断线" + isActiveDisConnected)

        // The config is dropped on every disconnect, active or not, so any later call for this MAC
        // fails in checkMacInfo until scanAndConnectBleDevice runs again.
        mBleDevices.remove(mac.lowercase())

        // A passive disconnect first reports an error: BLE_NOT_OPEN_ERROR if Bluetooth was
        // switched off, otherwise the error that matches mCmdType. It then calls onDisConnected
        // with true. An active disconnect only calls onDisConnected with false.
        if (!isActiveDisConnected) {
          mSDKCallBack?.let {
            if (BleManager.getInstance().isBlueEnable.not()) {
              it.onError(
                mac,
                BLE_NOT_OPEN_ERROR.key,
                BLE_NOT_OPEN_ERROR.value
              )
              it.onDisConnected(mac, true)
              return
            }
            when (mCmdType) {
              OperateType.DEVICE_INFO -> {
                it.onError(
                  mac,
                  DEVICE_INFO_ERROR.key,
                  DEVICE_INFO_ERROR.value
                )
              }

              OperateType.HTTP_URL -> {
                it.onError(
                  mac,
                  DEVICE_HTTP_URL_ERROR.key,
                  DEVICE_HTTP_URL_ERROR.value
                )
              }

              OperateType.OPTO_TYPE -> {
                it.onError(
                  mac,
                  DEVICE_ORDER_ERROR.key,
                  DEVICE_ORDER_ERROR.value
                )
              }

              else -> {
                it.onError(
                  mac,
                  BLE_DISCONNECTED.key,
                  BLE_DISCONNECTED.value
                )
              }
            }
            it.onDisConnected(mac, true)
          }
        } else {
          mSDKCallBack?.onDisConnected(mac, false)
        }
      }
    })

  }

  /**
   * Searches the connected device's GATT services for the fixed service, ignoring case. If the
   * service or its characteristic is missing, it reports BLE_OPEN_NOTIFY_ERROR and disconnects.
   * Otherwise it stores the UUID strings in the config and opens notifications.
   */
  private fun checkBleUUID(mac: String) {
    val config = checkMacInfo(mac) ?: return

    val serviceList =
      BleManager.getInstance().getBluetoothGatt(config.bleDevice).services

    var serviceUuidUP = ""
    var service: BluetoothGattService? = null
    for (serviceItem in serviceList) {
      val openServiceUuid = serviceItem.uuid.toString().uppercase()

      if (mServiceUuid.toString().equals(openServiceUuid, true)) {
        serviceUuidUP = openServiceUuid
        service = serviceItem
        break
      }
    }

    Log.e(TAG,"serviceUUid：${serviceUuidUP}")
    TAG.logd("serviceUUid：${serviceUuidUP}")
    if (serviceUuidUP.isBlank()) {
      mSDKCallBack?.onError(mac, BLE_OPEN_NOTIFY_ERROR.key,
        BLE_OPEN_NOTIFY_ERROR.value)
      disConnectBleDevice(mac)
      return
    }

    if (service != null) {
      var charUUidUp = ""
      var charUUidDown = ""
      for (characteristic in service.characteristics) {
        val openCharacterUuid = characteristic.uuid.toString().uppercase()

        if (mCharacterUuid.toString().equals(openCharacterUuid, true)) {
          charUUidUp = openCharacterUuid
        }
        // Compares against the same UUID as the check above, so one matching characteristic fills
        // both strings and serves for writing and for notifications.
        if (mCharacterUuid.toString().equals(openCharacterUuid, true)) {
          charUUidDown = openCharacterUuid
        }
      }
      Log.e(TAG, "charUUidUp：${charUUidUp}")
      TAG.logd("charUUidUp：${charUUidUp}")
      Log.e(TAG, "charUUidDown：${charUUidDown}")
      TAG.logd("charUUidDown：${charUUidDown}")
      if (charUUidUp.isBlank() || charUUidDown.isBlank()) {
        mSDKCallBack?.onError(mac, BLE_OPEN_NOTIFY_ERROR.key,
          BLE_OPEN_NOTIFY_ERROR.value)
        disConnectBleDevice(mac)
        return
      }

      // openBleNotify and writeBleData pass these upper-case UUID strings to BleManager.
      config.bindServiceUUID = serviceUuidUP
      config.bindCharacterUUidWrite = charUUidUp
      config.bindCharacterUUidNotify = charUUidDown

      mBleDevices.put(mac, config)

      openBleNotify(mac)
    }
  }

  private fun openBleNotify(mac: String) {
    val config = checkMacInfo(mac) ?: return

    BleManager.getInstance().notify(
      config.bleDevice,
      config.bindServiceUUID,
      config.bindCharacterUUidNotify,
      object : BleNotifyCallback() {
        override fun onNotifySuccess() {
          Log.e(TAG, "notify打开成功")
          TAG.logd("notify打开成功")

          this@JXEyeControlBleManager.mSDKCallBack?.onOpenNotifySuccess(mac)
          //如果通知打开成功会主动发送 设备信息获取指令
          Observable.zip(
            Observable.fromArray(OperateType.DEVICE_INFO, OperateType.HTTP_URL),
            Observable.interval(500, TimeUnit.MILLISECONDS),
            BiFunction<OperateType, Long, OperateType> { operateType, _ -> operateType })
            .subscribe({
              when (it) {
                OperateType.DEVICE_INFO -> {
                  writeBleData(mac, DEVICE_INFO_ORDER, it)
                }

                OperateType.HTTP_URL -> {
                  writeBleData(mac, HTTP_URL_ORDER, it)
                }

                else -> {
                }
              }
            }, {
              this@JXEyeControlBleManager.mSDKCallBack?.onError(
                mac,
                DEVICE_INFO_ERROR.key,
                DEVICE_INFO_ERROR.value
              )
            })
        }

        override fun onNotifyFailure(exception: BleException) {
          Log.e(TAG, "onNotifyFailure:" + exception.toString())
          TAG.logd("onNotifyFailure:" + exception.toString())

          disConnectBleDevice(mac)
          this@JXEyeControlBleManager.mSDKCallBack?.onError(
            mac,
            BLE_OPEN_NOTIFY_ERROR.key,
            BLE_OPEN_NOTIFY_ERROR.value
          )
        }

        // Each chunk is appended as hex text to this device's buffer. When a chunk's hex ends in
        // 23, the whole buffer is decoded as one frame and then cleared, so a frame split across
        // several chunks is put back together.
        override fun onCharacteristicChanged(data: ByteArray) {
          try {
            Log.e(TAG, "当前获取到的数据：" + HexUtil.formatHexString(data, true))
            TAG.logd("当前获取到的数据：" + HexUtil.formatHexString(data, true))

            val value = HexUtil.formatHexString(data, false)

            config.stringBuffer.append(value)

            if (value.endsWith("23")) {
              notifyData(mac, config.stringBuffer.toString())
              config.stringBuffer.setLength(0)
            }
          } catch (e: Exception) {
            this@JXEyeControlBleManager.mSDKCallBack?.onError(
              mac,
              DEVICE_DATA_ERROR.key,
              DEVICE_DATA_ERROR.value
            )
            e.printStackTrace()
          }
        }
      })
  }

  /**
   * Converts the collected hex back into bytes, reads them as UTF-8 and updates DeviceInfo
   * according to the frame prefix; any other prefix leaves it unchanged. After either branch, the
   * current DeviceInfo is sent as JSON through onNotifyDeviceInfo.
   */
  private fun notifyData(mac: String, data: String) {
    val config = checkMacInfo(mac) ?: return

    try {
      val dst = HexUtil.parseHexStr2Byte(data)
      val value = String(dst, Charset.forName("utf-8"))

      if (value.startsWith("\$DEVID")) {
        // The frame looks like "$DEVID=a,x=b,y=c#". substring(1, length - 1) drops the '$' and
        // '#', and each field keeps the text after its '='. Fewer than three fields throws, and
        // the catch below reports DEVICE_DATA_ERROR.
        val source = value.substring(1, value.length - 1).split(",")
        val deviceId = source[0].substring(source[0].indexOf("=") + 1)
        val distance = source[1].substring(source[1].indexOf("=") + 1)
        val comsuer = source[2].substring(source[2].indexOf("=") + 1)

        Log.e(TAG, "deviceId:${deviceId},distance:${distance},comsuer:${comsuer}")
        TAG.logd("deviceId:${deviceId},distance:${distance},comsuer:${comsuer}")

        val deviceInfo = config.deviceInfo ?: DeviceInfo()

        // A blank id falls back to the MAC. Distance "0" gives 2.5 and "1" gives 5.0, and any
        // other code leaves the distance as it was.
        if (deviceId.isBlank()) {
          deviceInfo.deviceId = mac
        } else {
          deviceInfo.deviceId = deviceId
        }
        if ("0".equals(distance, true)) {
          deviceInfo.distance = 2.5f
        } else if ("1".equals(distance, true)) {
          deviceInfo.distance = 5.0f
        }
        deviceInfo.comsuer = comsuer

        config.deviceInfo = deviceInfo
        mBleDevices.put(mac, config)
      } else if (value.startsWith("\$HTTPIP")) {
        // substring(8) skips the seven-character "$HTTPIP" prefix plus one separator and drops the
        // last character. For example, "$HTTPIP=abc#" yields "abc".
        val httpUrl = value.substring(8, value.length - 1)

        Log.e(TAG, "Url:$httpUrl")
        TAG.logd("Url:$httpUrl")

        val deviceInfo = config.deviceInfo ?: DeviceInfo()
        deviceInfo.httpIp = httpUrl
        config.deviceInfo = deviceInfo
        mBleDevices.put(mac, config)
      }
      this@JXEyeControlBleManager.mSDKCallBack?.onNotifyDeviceInfo(mac, ConvertJSON.instance.toJson(config.deviceInfo))

    } catch (e: Exception) {
      this@JXEyeControlBleManager.mSDKCallBack?.onError(
        mac,
        DEVICE_DATA_ERROR.key,
        DEVICE_DATA_ERROR.value
      )
      e.printStackTrace()
    }
  }

  /**
   * Maps the request type to its order string, building OPTO_TYPE orders from the device's stored
   * distance. A null from that builder means an error was already reported, and nothing is
   * written. The callback is replaced here, just as in scanAndConnectBleDevice.
   */
  override fun sendBLEMessage(mac: String,data: BleData, callBack: ISDKCallBack) {
    Log.e(TAG, "获取到RN传过来的数据:$data")
    TAG.logd("获取到RN传过来的数据:$data")
    mSDKCallBack = callBack

    when (data.type) {
      OperateType.DEVICE_INFO -> DEVICE_INFO_ORDER
      OperateType.HTTP_URL -> HTTP_URL_ORDER
      OperateType.OPTO_TYPE -> buildEyesightIconOrder(mac.lowercase(), data)
    }?.let {
      writeBleData(mac.lowercase(), it, data.type)
    }
  }


  /**
   * Records the type, then starts the write from an Observable that emits once and then fails. The
   * retry predicate is evaluated after each failure, and each resubscription emits again and
   * repeats the write. Once the predicate returns false, the final error handler only logs.
   */
  private fun writeBleData(mac: String, data: String, type: OperateType) {
    val config = checkMacInfo(mac) ?: return

    mCmdType = type
    Observable.create(ObservableOnSubscribe<Int> {
      it.onNext(1)
      it.onError(NullPointerException())
    })
      .retry { _, _ ->
        Log.d(
          TAG,
          "检测是否需要重试:" + mBleDevices.contains(mac.lowercase()) + "发送状态：" + mSendStatus
        )
        TAG.logd("检测是否需要重试:" + mBleDevices.contains(mac.lowercase()) + "发送状态：" + mSendStatus)
        BleManager.getInstance().isBlueEnable
          && mBleDevices.contains(mac.lowercase())
          && !mSendStatus
      }
      .subscribe({
        Log.e(TAG, "开始发送")
        TAG.logd("开始发送")

        BleManager.getInstance().write(
          config.bleDevice,
          config.bindServiceUUID,
          config.bindCharacterUUidWrite,
          data.toByteArray(),
          false,
          object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
              Log.e(
                TAG,
                "write success, current: " + current
                  + " total: " + total
                  + " justWrite: " + HexUtil.formatHexString(justWrite, true)
              )
              TAG.logd("write success, current: " + current
                  + " total: " + total
                  + " justWrite: " + HexUtil.formatHexString(justWrite, true))

              // onWriteSuccess reports packet progress; only current equal to total counts as a
              // finished send, which sets mSendStatus and reports onSendSuccess.
              if (current == total) {
                Log.e(TAG, "数据发送成功,取消重试")
                TAG.logd("数据发送成功,取消重试")
                mSendStatus = true
                this@JXEyeControlBleManager.mSDKCallBack?.onSendSuccess(mac, type)
              }
            }

            override fun onWriteFailure(exception: BleException) {
              Log.e(TAG, "onWriteFailure:" + exception.description)
              TAG.logd("onWriteFailure:" + exception.description)

              // A failure clears the flag that the retry predicate checks and reports the error
              // code for this order type.
              mSendStatus = false

              this@JXEyeControlBleManager.mSDKCallBack?.let {
                when (type) {
                  OperateType.DEVICE_INFO -> {
                    it.onError(
                      mac,
                      DEVICE_INFO_ERROR.key,
                      DEVICE_INFO_ERROR.value
                    )
                  }

                  OperateType.HTTP_URL -> {
                    it.onError(
                      mac,
                      DEVICE_HTTP_URL_ERROR.key,
                      DEVICE_HTTP_URL_ERROR.value
                    )
                  }
                  OperateType.OPTO_TYPE -> {
                    it.onError(
                      mac,
                      DEVICE_ORDER_ERROR.key,
                      DEVICE_ORDER_ERROR.value
                    )
                  }
                }
              }
            }
          })
      },
        {
          Log.e(TAG, "onError,重试发送结束")
          TAG.logd("onError,重试发送结束")
        })
  }

  /**
   * 生成视标数据指令。
   * 格式：$+【视标尺寸】+【视标行号】+【视标个数】+【正确视标位置】+【各视标方向】+#
   * 视标尺寸：
   * D0表示距离2.5
   * D5表示距离5
   */
  private fun buildEyesightIconOrder(mac: String, data: BleData): String? {

    // Requires a known device whose DeviceInfo already holds a 2.5 or 5 distance, which only a
    // $DEVID reply sets. Each missing piece is reported with its own error code, and null is
    // returned.
    val config = mBleDevices.get(mac)
    if (config == null) {
      this@JXEyeControlBleManager.mSDKCallBack?.onError(
        mac,
        DEVICE_SCAN_ERROR.key,
        DEVICE_SCAN_ERROR.value
      )
      return null
    }
    val deviceInfo = config.deviceInfo
    if (deviceInfo == null) {

      this@JXEyeControlBleManager.mSDKCallBack?.onError(
        mac,
        DEVICE_INFO_ERROR.key,
        DEVICE_INFO_ERROR.value
      )
      return null
    }

    // Clearing first matters because the buffer is a field and still holds the previous order.
    mOrderBuffer.setLength(0)
    mOrderBuffer.append("\$")
    // Only 2.5 (D0) and 5 (D5) are accepted; any other distance, or none, is an order error.
    if (deviceInfo.distance == 2.5f) {
      mOrderBuffer.append("D0")
    } else if (deviceInfo.distance == 5f) {
      mOrderBuffer.append("D5")
    } else {
      this@JXEyeControlBleManager.mSDKCallBack?.onError(
        mac,
        DEVICE_ORDER_ERROR.key,
        DEVICE_ORDER_ERROR.value
      )
      return null
    }


    // OPTO_TYPE requests must carry eyesight, and direction is read the same way further down. The
    // !! operators throw if either is missing, and nothing in this method catches that.
    val eyesight = data.eyesight!!
    val numOfLine = findNumOfLineByEyesight(eyesight)
    if (numOfLine == -1) {
      this@JXEyeControlBleManager.mSDKCallBack?.onError(
        mac,
        DEVICE_ORDER_PARAM_ERROR.key,
        DEVICE_ORDER_PARAM_ERROR.value
      )
      return null
    }

    // The line index is zero-padded to two digits, so 0 to 13 become "00" to "13".
    mOrderBuffer.append(
      StringBuilder().apply {
        if (numOfLine < 10) {
          append("0")
          append(numOfLine)
        } else {
          append(numOfLine)
        }
      }.toString()
    )


    val iconCount: Int
    if (deviceInfo.distance == 2.5f) {
      iconCount = DIS2_5.get(numOfLine)
    } else if (deviceInfo.distance == 5f) {
      iconCount = DIS5.get(numOfLine)
    } else {
      return null
    }
    mOrderBuffer.append( "0${iconCount}" )

    // iconCount is at least 2 in both tables, so max is at least 1 and getRandomNumberInRange does
    // not throw. The position is written as one digit after a "0".
    val locationIsRight = getRandomNumberInRange(0, iconCount - 1)
    mOrderBuffer.append("0${locationIsRight}")

    for (index: Int in 0 until iconCount) {
      if (index == locationIsRight) {
        mOrderBuffer.append("${data.direction!!.toInt()}")
      } else {
        mOrderBuffer.append("${getRandomNumberInRange(0, 3)}")
      }
    }
    mOrderBuffer.append("#")
    Log.e(TAG,"发送的视力数据：${mOrderBuffer}")
    TAG.logd("发送的视力数据：${mOrderBuffer}")

    return mOrderBuffer.toString()
  }

  // 视力 4.0~5.3 对应第 0~13 行，超出范围返回 -1
  private fun findNumOfLineByEyesight(eyesight: Float): Int {
    val value = eyesight * 10
    Log.e(TAG,"视标数据：${value}")
    TAG.logd("视标数据：${value}")
    if (value in 40f..53f) {
      return (value - 40).toInt()
    }
    return -1
  }

  //[min,max]
  private fun getRandomNumberInRange(min: Int, max: Int): Int {
    if (min >= max) {
      throw IllegalArgumentException("max must be greater than min")
    }
    // Both ends are inclusive: (0, 3) calls nextInt(4) and returns 0 to 3. A new Random is created
    // on each call.
    return Random().nextInt((max - min) + 1) + min
  }

  /**
   * Returns false, after checkMacInfo has reported through the callback, when Bluetooth is off or
   * the MAC has no stored config.
   */
  override fun isDeviceConnect(mac: String): Boolean {
    val config = checkMacInfo(mac) ?: return false
    return BleManager.getInstance().isConnected(config.formatMac)
  }

  /**
   * Does nothing if checkMacInfo fails. The map entry is not removed here but by the
   * onDisConnected handler set up in bleConnect.
   */
  override fun disConnectBleDevice(mac: String) {
    val config = checkMacInfo(mac) ?: return

    BleManager.getInstance().disconnect(config.bleDevice)

    // destroy() acts on the shared BleManager instance, not only on this device, so it only runs
    // when no other device is known.
    if (mBleDevices.keys.all { it == mac.lowercase() }) {
      BleManager.getInstance().destroy()
    }
  }

  /**
   * Returns without action while Bluetooth is off. Otherwise it disconnects every device and then
   * destroys the shared BleManager.
   */
  override fun disConnectAllBleDevice() {
    if (BleManager.getInstance().isBlueEnable.not()) {
      return
    }

    BleManager.getInstance().disconnectAllDevice()

    BleManager.getInstance().destroy()
  }
}
