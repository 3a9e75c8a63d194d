/*
 * Abstract camera that reads media from numbered channels through the subclass's readP2PData and
 * hands parsed frames to the listeners. Live display posts a VideoReceiveTask on channel 2 and an
 * AudioReceiveTask on channel 1, the mini stream uses channel 6, and playback uses channels 3 and
 * 4 on handler threads of their own. Each task loops while isReadChannelRuning reports its channel
 * running, reading a 16-byte header and then the payload. The shared flags iFrameFirst and
 * isPlaybackPause tie the tasks together: audio is delivered only after video has accepted a
 * flag-1 frame. lastDataTime and timeoutNotified drive the session-timeout reports, and lag time
 * is totalled per video task and reported when its loop ends.
 */
package com.tg.app.camera;

import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ByteUtils;
import com.tg.app.util.EventTracker;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;

import java.nio.ByteBuffer;
import java.util.HashMap;

public abstract class P2pCamera extends Camera {
	public P2pCamera(String uid, String deviceName, String deviceUser, String devicePwd) {
		super(uid, deviceName, deviceUser, devicePwd);
	}

	/**
	 * Only ever reset to false here, in quitThread.
	 */
	protected boolean isLPReconnect = false;

	/**
	 * Synchronized, and runs the superclass shutdown before clearing reconnect state and reporting
	 * the disconnect.
	 */
	@Override
	protected synchronized void quitThread(boolean needCallbackState) {
		super.quitThread(needCallbackState);
		TgLogger.logStackTrace("CameraLog_" + this.uid);
		isLPReconnect = false;
		TgLogger.infoWithProcess("CameraLog", "quitThread " + sessionID);
		// DISCONNECTED is reported only on a change, so repeated quitThread calls do not emit
		// duplicate callbacks.
		if (connectionState != CONNECTION_STATE_DISCONNECTED) {
			connectionState = CONNECTION_STATE_DISCONNECTED;
			receiveUpdateConnectStates(CONNECTION_STATE_DISCONNECTED);
		}
	}

	/**
	 * 发送音频
	 *
	 * @param buf    数据
	 * @param length 长度
	 * @return 数据
	 */
	protected byte[] audioPacketG711aFrame(byte[] buf, int length) {
		// The buffer is sized from length but put(buf) copies all of buf, so buf.length must equal
		// length: a longer buf throws BufferOverflowException and a shorter one leaves trailing
		// zero bytes.
		byte[] mixPacket = audioPacketG711aHeader(length);

		ByteBuffer resultBuffer = ByteBuffer.allocate(mixPacket.length + length);
		resultBuffer.put(mixPacket);
		resultBuffer.put(buf);
		return resultBuffer.array();
	}

	protected byte[] audioPacketG711aHeader(int frameSize) {
		byte frameFlags = (byte) audioFlag();
		// The audio timestamp fills the frame-number field of the header.
		int frameNumber = audioTimestamp();
		// Codec 138 is also one of the two audio codecs AudioReceiveTask accepts; the channel byte
		// is chIndexForSendAudio, which startSpeaking sets to 5.
		return AVIOCTRLDEFs.MixedHeaderPacket.encodeMixed((short) 138, frameFlags,
				(byte) chIndexForSendAudio, (byte) 0, frameSize, frameNumber);
	}

	protected byte[] sendIOCtrlPaket(IOCtrlMsg ioCtrlMsg) {
		// 8-byte type/size header followed by the payload; as with audio, ioCtrlBuf must be
		// exactly ioCtrlBufSize bytes long for the buffer to fill without overflow.
		byte[] headers = IOCtrlHeaders.buildHeader8(ioCtrlMsg.ioType, ioCtrlMsg.ioCtrlBufSize);
		ByteBuffer byteBuffer = ByteBuffer.allocate(headers.length + ioCtrlMsg.ioCtrlBufSize);
		byteBuffer.put(headers);
		byteBuffer.put(ioCtrlMsg.ioCtrlBuf);
		return byteBuffer.array();
	}

	/**
	 * Callers treat null as nothing read and retry. A result longer than the requested 16 bytes is
	 * accepted when it equals the header plus the whole payload.
	 */
	protected abstract byte[] readP2PData(byte channel, int size);

	protected void findAVFrames(int channel) {
	}

	/**
	 * -1 means unarmed; checkP2pSessionTimeOut arms it with the current time on its next call.
	 */
	private long lastDataTime = -1;
	private boolean timeoutNotified = false;

	/**
	 * Only channel 2 is checked: more than 1500 ms since lastDataTime opens a lag starting at
	 * lastDataTime, unless a lag is already open.
	 */
	protected void checkP2pVideoTimeOut(int channel) {
		long currentTimeMillis = System.currentTimeMillis();
		long lastCheckTimeoutTime = lastDataTime;
		if (channel == 2) {
			if (lastCheckTimeoutTime > 0 && currentTimeMillis - lastCheckTimeoutTime > 1500) {
				if (lagStartTime == 0) {
					TgLogger.infoWithProcess("CameraLog", "[video_lag] [checkP2pVideoTimeOut] ");
					lagStartTime = lastDataTime;
				}
			}
		}
	}

	/**
	 * Worked case: the first call stores now; a call 8001 ms later reports SESSION_TIME_OUT, sets
	 * timeoutNotified and disarms, so the next call re-arms and a further report needs another 8 s
	 * without sessionTimeOutFixed.
	 */
	protected void checkP2pSessionTimeOut() {
		long currentTimeMillis = System.currentTimeMillis();
		long lastCheckTimeoutTime = lastDataTime;
		if (lastCheckTimeoutTime > 0) {
			long timeout = 8 * 1000;
			if (currentTimeMillis - lastCheckTimeoutTime > timeout) {
				TgLogger.infoWithProcess("CameraLog", getTag() + " [readPPCS][data-timeout] NOTIFY ERROR_PPCS_TIME_OUT");
				receiveUpdateConnectStates(SESSION_TIME_OUT);
				timeoutNotified = true;
				lastDataTime = -1;
			}
		} else {
			lastDataTime = System.currentTimeMillis();
		}
	}

	/**
	 * SESSION_TIME_OUT_FIXED is reported once per reported timeout; the clock is always disarmed
	 * so the 8 s window restarts.
	 */
	protected void sessionTimeOutFixed() {
		if (timeoutNotified) {
			TgLogger.infoWithProcess("CameraLog", getTag() + " [readPPCS] receive non-timeout result!");
			receiveUpdateConnectStates(SESSION_TIME_OUT_FIXED);
			timeoutNotified = false;
		}
		lastDataTime = -1;
	}

	private void reportVideoLag(long startTime, long totalLagTime, int jankCount) {
		HashMap<String, String> peerParamMap = new HashMap<>();
		peerParamMap.put("video_start", TimeUtils.formatMillisTime(startTime));
		peerParamMap.put("uuid", uid);
		long videoDuration = System.currentTimeMillis() - startTime;
		// For 65432 ms this gives formatSecondsOfDay(65) followed by ".432".
		String videoDurationStr = String.format("%s.%03d", TimeUtils.formatSecondsOfDay((int) (videoDuration / 1000)), videoDuration % 1000);
		peerParamMap.put("video_duration", videoDurationStr);
		peerParamMap.put("video_duration_ms", String.format("%dms", videoDuration));
		peerParamMap.put("video_lag_duration_total", String.format("%dms", totalLagTime));
		peerParamMap.put("video_jank_count", String.valueOf(jankCount));
		// The average is added only when there was a jank, which avoids dividing by zero; 900 ms
		// over 3 janks gives "300ms".
		if (jankCount > 0) {
			peerParamMap.put("video_lag_duration_average", String.format("%dms", totalLagTime / jankCount));
		}
		TgLogger.infoWithProcess("CameraLog", "[video_lag] " + peerParamMap.toString());
		EventTracker.endEvent("p2p_video", peerParamMap);
	}

	// -*****************************************************************************-
	// -**************************** Framework Methods ****************************-
	// -*****************************************************************************-

	@Override
	protected int recvIOCtrlFromDeviceHandle() {
		// Returns 0 and reads nothing.
		return 0;
	}

	@Override
	protected void disconnectInternal() {
		TgLogger.debug("CameraLog", "disconnect connect ppcsConnect bEnableLanSearch");

		TgLogger.logStackTrace(getTag() + " peerConnection close>>");
		// closeSession runs on a ThreadUtils worker, so the caller does not wait for quitThread
		// and sessionForceClose.
		ThreadUtils.execute(() -> {
			closeSession();
		});
	}

	/**
	 * Maps channel numbers to running flags: 0 control, 1 live audio, 2 live video, 3 playback
	 * video, 4 playback audio, 6 mini video. Any other number returns false, so a task for it
	 * exits at once.
	 */
	boolean isReadChannelRuning(int channel) {
		if (channel == 0) {
			return isRunningRecvIOCtrlThread;
		} else if (channel == 1) {
			return isRunningRecvAudioThread;
		} else if (channel == 4) {
			return isRunningRecvAudioThread_P;
		} else if (channel == 3) {
			return isRunningRecvVideoThread_P;
		} else if (channel == 2) {
			return isRunningRecvVideoThread;
		} else if (channel == 6) {
			return isRunningRecvVideoMiniThread;
		}
		return false;
	}

	/**
	 * 0 means no lag is open; otherwise it is the millisecond time the lag began.
	 */
	private long lagStartTime = 0;

	/**
	 * Only the first miss sets the start, so a run of empty reads counts as one lag.
	 */
	private void markLagStart() {
		if (lagStartTime == 0) {
			TgLogger.infoWithProcess("CameraLog", "[video_lag ]  setLagStartPts");
			lagStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Tasks run one per handler thread. The sort-number fields renumber playback frames, and
	 * hasSubStream latches once any frame reports subtype 1.
	 */
	private class VideoReceiveTask implements Runnable {
		int channel;
		int prevSortNo;
		int lastSubSortNo, lastMainSortNo;
		boolean hasSubStream;

		public VideoReceiveTask(int channel) {
			this.channel = channel;
		}

		@Override
		public void run() {
			TgLogger.infoFormat("CameraLog", getTag() + " Video (%s) Start .....  %s", deviceName,
					Thread.currentThread().getName());

			// These fields are shared with the audio task, so starting a video task also pauses
			// audio delivery until the next flag-1 video frame.
			iFrameFirst = false;
			isPlaybackPause = false;

			/* start frame loop */
			if (sessionID >= 0) {
				long startTime = System.currentTimeMillis();
				long totalLagTme = 0;
				int jankCount = 0;
				lagStartTime = 0;
				label_recv_loop:
				while (isReadChannelRuning(channel)) {
					// Header layout: byte 0 codec, 1 subtype, 2 flag, 4 record-enable, 5-7 a
					// 24-bit sort number, 8-11 payload size, 12-15 timestamp.
					byte[] head = readP2PData((byte) channel, 16);
					if (head == null) {
						markLagStart();
						continue;
					}

					int nCodecId = (head[0] & 0x000000ff);
					int nSubCodecId = (head[1] & 0x000000ff);
					int nFlag = (head[2] & 0x000000ff);
					byte chFnNode = head[4];
					// Shifts record-enable 0 to 1 and 1 to 2; other values pass unchanged.
					if (chFnNode == 0) {
						chFnNode = 1;
					} else if (chFnNode == 1) {
						chFnNode = 2;
					}
					TgLogger.debug("CameraLog", "receiveIOCtrlData enable ==  " + chFnNode);
					int b0 = (head[5] & 0xff);
					int b1 = (head[6] & 0xff) << 8;
					int b2 = (head[7] & 0xff) << 16;
					// Bytes 5-7 of 01 02 03 give 0x030201, that is 197121.
					int nSorNo = b0 | b1 | b2;
					int nRecvSize = ByteUtils.bytesToIntLEAt(head, 8);
					int nTimestamp = ByteUtils.bytesToIntLEAt(head, 12);
					// The mini channel is always treated as the substream, whatever the header
					// says.
					if (channel == 6) {
						nSubCodecId = 1;
					}

					TgLogger.infoFormat("CameraLog",
							getTag() + " Video sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  sortNum:%d Resolution frameType：%d  subType:%d %s",
							sessionID, channel, nCodecId, nRecvSize, nTimestamp, nSorNo, nFlag, nSubCodecId,
							Thread.currentThread().getName()
					);

					if (!hasSubStream && nSubCodecId == 1) {
						hasSubStream = true;
					}

					// A zero-codec, zero-size frame is a signal and carries no payload. Checks run
					// in order: flag 6, flag 3, then a playback next-record timestamp, then flag 1
					// with timestamp 0, which passes an empty frame carrying only flags, codec and
					// record-enable. Other signals are ignored, and none of them touch the lag
					// counters.
					if (nCodecId == 0 && nRecvSize == 0) { // 特殊处理
						// Flag 6 sets DEVICE_REQUEST_DISCONNECT and stops live display.
						if (nFlag == 6) {
							connectionState = CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT;
							receiveUpdateConnectStates(CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT);
							stopShow();
						} else if (nFlag == 3) {
							if (onFrameType3ArriveCallback != null)
								onFrameType3ArriveCallback.onFrameType3Arrive(nTimestamp);
						} else if (channel == 3 && nTimestamp > 0) {
							if (playbackListener != null)
								playbackListener.receivePlaybackNext(nTimestamp);
						} else if (nFlag == 1 && nTimestamp == 0) {
							AVFrames aVFrames = new AVFrames();
							aVFrames.setFlags(nFlag);
							aVFrames.setMediaCodec(nCodecId);
							aVFrames.setRecordEnable(chFnNode);
							if (cameraAVListener != null)
								cameraAVListener.receiveVideoData(aVFrames);
						}
						continue label_recv_loop;
					}

					AVFrames aVFrames = null;

					// A payload is accepted only for a video codec with a size from 0 to 1048576
					// bytes. Otherwise the keyframe gate is closed, so video and audio wait for
					// the next flag-1 frame.
					if (isVideoCodec(nCodecId) && (nRecvSize >= 0 && nRecvSize <= 1048576)) {
						byte[] avData;

						// When the read already returned header plus payload, the payload is
						// sliced out; otherwise it takes a second read of nRecvSize bytes.
						if (head.length == (16 + nRecvSize)) { // extract data
							avData = new byte[nRecvSize];
							System.arraycopy(head, 16, avData, 0, nRecvSize);
						} else {// data extra read
							avData = readP2PData((byte) channel, nRecvSize);
						}

						if (avData != null) {
							aVFrames = new AVFrames(nFlag, avData, nTimestamp);
							aVFrames.setMediaCodec(nCodecId);
							aVFrames.setSortNo(nSorNo);
							aVFrames.setSubType(nSubCodecId);
						}
					} else {
						iFrameFirst = false;
						findAVFrames(channel);
					}

					if (aVFrames != null) {
						// Until a flag-1 frame arrives, built frames are dropped without opening a
						// lag.
						if (nFlag == 1) { // I 帧
							iFrameFirst = true;
						}

						if (iFrameFirst) {// I frame data
							// A delivered frame closes any open lag: with a start of 1000 and now
							// 1600, 600 ms are added and jankCount rises by 1.
							if (lagStartTime > 0) {
								totalLagTme += System.currentTimeMillis() - lagStartTime;
								lagStartTime = 0;
								jankCount++;
								TgLogger.debug("CameraLog", "[video_lag ]  jankTotal");
							}

							if (!isPlaybackPause) {
								int sortNo = aVFrames.getSortNo();
								// Main path: channel 2, or channel 3 with subtype 0. Sub path:
								// channel 6, or channel 3 with subtype 1. Any other subtype on
								// channel 3 is dropped.
								if (channel == 2 || (channel == 3 && aVFrames.getSubType() == 0)) {

									if (channel == 3) {
										if (hasSubStream) {
											// When the device sort number is exactly one past
											// prevSortNo, the emitted number continues the local
											// counter; otherwise the counter resyncs. Example:
											// prev 10 and new 11 emit lastMainSortNo+1, while new
											// 15 sets it to 15. prevSortNo is shared with the sub
											// path.
											if (prevSortNo > 0 && (aVFrames.getSortNo() - prevSortNo) == 1) {
												prevSortNo = aVFrames.getSortNo();
												aVFrames.setSortNo(++lastMainSortNo);
											} else {
												prevSortNo = aVFrames.getSortNo();
												lastMainSortNo = aVFrames.getSortNo();
											}
											TgLogger.debug("CameraLog", " hasSub " + sortNo + " lastSortNoMain " + lastMainSortNo);
										}
									}

									if (cameraAVListener != null) {
										aVFrames.setRecordEnable(chFnNode);
										cameraAVListener.receiveVideoData(aVFrames);
									}
								} else if (channel == 6 || (aVFrames.getSubType() == 1
										&& channel == 3)) {

									if (channel == 3) {
										if (hasSubStream) {
											if (prevSortNo > 0 && (aVFrames.getSortNo() - prevSortNo) == 1) {
												lastSubSortNo++;
												prevSortNo = aVFrames.getSortNo();
												aVFrames.setSortNo(lastSubSortNo);
											} else {
												prevSortNo = aVFrames.getSortNo();
												lastSubSortNo = aVFrames.getSortNo();
											}
											TgLogger.debug("CameraLog", " hasSub " + sortNo + " lastSortNoSub " + lastSubSortNo);
											aVFrames.setPlayback(true);
										}
									}

									// Mini-channel frames are relabelled as subtype 1 before
									// delivery.
									aVFrames.setSubType(1);
									if (cameraAVListener != null) {
										aVFrames.setRecordEnable(chFnNode);
										cameraAVListener.receiveSubVideoData(aVFrames);
									}
								}
							}
						}
					} else {
						// Covers a failed payload read and a rejected codec or size.
						markLagStart();
					}
				}

				// Reported once per task run, after its channel flag turns false.
				reportVideoLag(startTime, totalLagTme, jankCount);

			}
			TgLogger.infoFormat("CameraLog", getTag() + " Video (%s)  Exit ..... %s ", deviceName,
					Thread.currentThread().getName());
		}


	}

	private void closeSession() {
		// The threads are stopped and the disconnect reported before the session is force-closed.
		quitThread(true);
		sessionForceClose();
	}


	private class AudioReceiveTask implements Runnable {
		private final int channel;

		public AudioReceiveTask(int channel) {
			this.channel = channel;
		}

		/**
		 * Channel 4 follows the playback audio flag; every other channel follows the live audio
		 * flag.
		 */
		private boolean isChannelRunning() {
			if (channel == 4) {
				return isRunningRecvAudioThread_P;
			} else {
				return isRunningRecvAudioThread;
			}
		}

		@Override
		public void run() {
			TgLogger.infoFormat("CameraLog", getTag() + " Audio (%s) Start ..... channel:%d  %s", deviceName, channel,
					Thread.currentThread().getName());

			if (sessionID >= 0) {
				while (isChannelRunning()) {

					byte[] head = readP2PData((byte) channel, 16);
					if (head == null) {
						continue;
					}

					int nFlag = (head[2] & 0x000000ff);
					short nCodecId = ByteUtils.bytesToShort(head, 0);
					int nRecvSize = ByteUtils.bytesToIntLEAt(head, 8);
					int nTimestamp = ByteUtils.bytesToIntLEAt(head, 12);
					TgLogger.infoFormat("CameraLog", "nCodecId:%d  recvSize:%d timestamp:%d %s", (int) nCodecId, nRecvSize,
							nTimestamp, Thread.currentThread().getName());

					// Only codecs 138 and 134 with payloads up to 1024 bytes are read; other
					// headers are skipped.
					if (nCodecId == 138 || nCodecId == 134) {
						if (nRecvSize < 0 || nRecvSize > 1024) {
							continue;
						}

						byte[] data;
						if (head.length == (16 + nRecvSize)) {
							data = new byte[nRecvSize];
							System.arraycopy(head, 16, data, 0, nRecvSize);
						} else {
							data = readP2PData((byte) channel, nRecvSize);
						}

						// The payload is read even when the gate is closed. Delivery needs audio
						// enabled, a video keyframe already accepted, and playback not paused.
						if (data != null && cameraAVListener != null && isPlayAudio && iFrameFirst
								&& !isPlaybackPause) {

							AVFrames aVFrames = new AVFrames(0, data, nTimestamp);
							aVFrames.setMediaCodec(nCodecId);
							aVFrames.setFlags(nFlag);
							try {
								// The local copy keeps a concurrent change of the field between
								// the check and the call from causing a null dereference.
								OnICameraAVListener cavl = cameraAVListener;
								if (cavl != null) {
									cavl.receiveAudioData(aVFrames);
								}
							} catch (Throwable e) {
								// listener failures must not stop the receive loop
							}
						}
					}
				}
			}

			TgLogger.infoFormat("CameraLog", getTag() + " Audio (%s) Exit ..... %s", deviceName,
					Thread.currentThread().getName());
		}
	}


	@Override
	protected synchronized void doStartThread() {
		super.doStartThread();
	}


	/*****************************************
	 * 回放操作
	 ******************************************/

	/*
	 * 开启回放
	 */
	@Override
	protected synchronized void playBackRecvThread() {
		// Both playback threads are created lazily once and then reused.
		if (playbackVideoHandler == null) {
			playbackVideoThread = new CameraHandlerThread("P2pVideo-Playback-thread");
			playbackVideoThread.start();
			playbackVideoHandler = new CameraHandler(playbackVideoThread.getLooper());
		}

		if (playbackAudioHandler == null) {
			playbackAudioThread = new CameraHandlerThread("P2pAudio-Playback-thread");
			playbackAudioThread.start();
			playbackAudioHandler = new CameraHandler(playbackAudioThread.getLooper());
		}
		// This drops queued tasks that have not started yet. A task that is already running keeps
		// looping until its channel flag turns false.
		this.playbackVideoHandler.removeCallbacksAndMessages(null);
		this.playbackAudioHandler.removeCallbacksAndMessages(null);
		this.playbackVideoHandler.post(new VideoReceiveTask(3));
		this.playbackAudioHandler.post(new AudioReceiveTask(4));
	}

	@Override
	public void playback_clearBuffer() {
		super.playback_clearBuffer();
		// clearBuffer does nothing in this class, so only the superclass clear runs unless a
		// subclass overrides it.
		clearBuffer(3);
		clearBuffer(4);
	}

	protected void clearBuffer(int channel) {

	}


	@Override
	public void playback_stopShow() {
		super.playback_stopShow();
		// -1 marks playback as inactive; pause, record-list and play-record set it to 3 before
		// calling the superclass.
		avIndex_P = -1;
	}

	@Override
	public void playback_Pause() {
		avIndex_P = 3;
		super.playback_Pause();
	}

	@Override
	public void playback_GetRecordList(String date) {
		avIndex_P = 3;
		super.playback_GetRecordList(date);
	}

	@Override
	public void playback_PlayRecord(long startTIme) {
		TgLogger.infoFormat("CameraLog", "playback_PlayRecord time: %s ", TimeUtils.formatMillisTime(startTIme));
		avIndex_P = 3;
		super.playback_PlayRecord(startTIme);
	}


	@Override
	protected void playbackControl(int ioCtrlType, byte[] data) {
		TgLogger.debug("CameraLog", "recvTOCtrlThread avIndex_P " + avIndex_P + " isRunningRecvVideoThread_P: "
				+ isRunningRecvVideoThread_P + ", ioCtrlType = " + ioCtrlType);
		// While playback is requested (avIndex_P 3) but its video thread is not running, any
		// control reply starts the playback display instead of being forwarded.
		if (!isRunningRecvVideoThread_P && avIndex_P == 3) {
			playback_startShow();
		} else {
			if (internalCameraListener != null) {
				internalCameraListener.receiveIOCtrlData(ioCtrlType, data);
			}
		}
	}


	/*
	 * 开启实时视频、音频
	 */
	@Override
	public void startShow() {
		// The channel numbers are set before super.startShow, which must leave recvVideoHandler
		// and recvAudioHandler non-null for the posts below.
		this.avChannel = 2;
		this.chIndexForRecvAudio = 1;
		live_clearBuffer();
		super.startShow();
		this.recvVideoHandler.post(new VideoReceiveTask(this.avChannel));
		this.recvAudioHandler.post(new AudioReceiveTask(this.chIndexForRecvAudio));
	}


	@Override
	public void live_clearBuffer() {
		super.live_clearBuffer();
		clearBuffer(2);
		clearBuffer(1);
	}

	/**
	 * 开启小流
	 */
	@Override
	public void startShowMini() {
		// Returns early if the mini stream is already running, so a second mini task is never
		// posted.
		if (isRunningRecvVideoMiniThread)
			return;
		this.avChannelMini = 6;
		clearBuffer(6);
		super.startShowMini();
		if (recvVideoMiniThread == null) {
			recvVideoMiniThread = new CameraHandlerThread("P2pVideoMini-thread");
			recvVideoMiniThread.start();
			recvVideoMiniHandler = new CameraHandler(recvVideoMiniThread.getLooper());
		}
		this.recvVideoMiniHandler.post(new VideoReceiveTask(this.avChannelMini));
	}

	@Override
	public void startSpeaking() {
		// Set before the superclass starts speaking, so audio headers built by
		// audioPacketG711aHeader carry channel 5.
		this.chIndexForSendAudio = 5;
		super.startSpeaking();
		TgLogger.infoWithProcess("CameraLog", "Speaking start");
	}
}
