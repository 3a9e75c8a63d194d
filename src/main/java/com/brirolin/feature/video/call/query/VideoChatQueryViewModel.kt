/*
 * Polls for a device by UUID, sending the lookup again every 2 s until a device arrives or the
 * attempt limit is passed. query resets the count. sendQuery cancels the previous request and
 * timer, sends a new request and arms a timeout that calls sendQuery again. The first non-null
 * device cancels the timer and is posted to deviceItemLiveData. The first timeout posts to
 * timeoutLiveData, and running out of attempts posts to failedLiveData.
 */
package com.brirolin.feature.video.call.query

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DeviceQuery
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoChatQueryViewModel(val deviceUuid: String) : ViewModel() {

  val deviceItemLiveData = MutableLiveData<DeviceItem>()
  val timeoutLiveData = MutableLiveData<Boolean>()
  val failedLiveData = MutableLiveData<Boolean>()

  private var queryDisposable: Disposable? = null

  private val handler = Handler(Looper.getMainLooper())
  private var count = 0
  /**
   * Set after the first device is posted and never cleared, so later results are dropped, even
   * after another call to query.
   */
  private var resultPublished = false

  fun clear() {
    TgLogger.infoWithProcess(logTag, "[clear] ")

    queryDisposable?.let {
      if (!it.isDisposed) {
        TgLogger.infoWithProcess(logTag, "[clear] dispose pre-query")
        it.dispose()
      }
    }
    handler.removeCallbacksAndMessages(null)
  }

  fun query() {
    TgLogger.infoWithProcess(logTag, "[query] ")
    count = 0
    sendQuery()
  }

  private fun sendQuery() {
    TgLogger.infoWithProcess(logTag, "[queryInternal] ...")
    //清理后再重新Query
    clear()
    // Calls 1 to 15 send a request. The 16th posts failure and arms no timer, so failure comes
    // about 15 × 2000 ms = 30 s after query.
    count++
    if (count > MAX_RETRY_COUNT) {
      failedLiveData.postValue(true)
      return
    }
    // Errors and filtered-out unsuccessful responses produce no item, so only the timeout starts
    // the next attempt.
    queryDisposable = queryDeviceItem(deviceUuid).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(
        { item -> publishResult(item) },
        { e -> logQueryError(e) })

    handler.postDelayed({
      onQueryTimeout()
    }, QUERY_TIMEOUT_MS)
    TgLogger.infoWithProcess(logTag, "[queryInternal] query send")
  }

  private fun onQueryTimeout() {
    TgLogger.infoWithProcess(logTag, "[queryInternal] timeout, start next try ...")
    // The value is still null only before the first timeout is posted, so it is posted once.
    if (timeoutLiveData.value == null) {
      TgLogger.infoWithProcess(logTag, "[queryInternal] post state")
      timeoutLiveData.postValue(true)
    }
    sendQuery()
  }

  private fun publishResult(item: DeviceItem?) {
    if (item != null && resultPublished == false) {
      // Removing the pending timeout ends the retry loop.
      handler.removeCallbacksAndMessages(null)
      TgLogger.infoWithProcess(logTag, "[queryInternal] publish result ${item.generateString()}")
      deviceItemLiveData.postValue(item)
      resultPublished = true
    }
  }

  private fun logQueryError(e: Throwable) {
    TgLogger.infoWithProcess(logTag, "[queryInternal] error: $e")
  }

  private fun queryDeviceItem(uuid: String): Observable<DeviceItem> {
    return DeviceQuery.queryDeviceByUuid(uuid)
      .filter { response -> isSuccessful(response) }
      .map { response -> toDeviceItem(response) }
  }

  private fun isSuccessful(resp: RxResponse<DeviceItem>): Boolean {
    return resp.isSuccess && resp.content != null
  }

  private fun toDeviceItem(response: RxResponse<DeviceItem>): DeviceItem {
    return response.content as DeviceItem
  }

  companion object {
    private const val QUERY_TIMEOUT_MS = 2000L
    private const val MAX_RETRY_COUNT = 15
    private const val logTag = "_VideoChat_QueryViewModel_"
  }
}
