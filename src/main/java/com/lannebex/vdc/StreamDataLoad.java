package com.lannebex.vdc;

import android.content.Context;
import android.text.TextUtils;

import com.lannebex.vdc.Monitor.DeliveryType;
import com.lannebex.vdc.Monitor.GenericAttributeKey;
import com.lannebex.vdc.Monitor.IdentifiedType;
import com.lannebex.vdc.Monitor.LoadErrorType;
import com.lannebex.vdc.Monitor.MediaType;
import com.lannebex.vdc.Monitor.Status;

import java.util.Map;

/**
 * Turns data-load notifications for one stream into queued events. recordingId carries the current
 * recording from dataLoadStarting through to dataLoadComplete.
 */
final class StreamDataLoad {

	private static final String TAG = "StreamDataLoad";
	private Context context;
	private Stream stream;
	/**
	 * While non-null, its hash fills the third slot of the data-load events and channel loads emit
	 * recording events. Set by the identifier overload of dataLoadStarting; cleared by
	 * dataLoadComplete and resetVariables.
	 */
	String recordingId = null;

	StreamDataLoad(Context context, Stream stream) {
		this.context = context;
		this.stream = stream;
	}

	/**
	 * Notification is sent just prior to data retrieval of a media asset and identifies the protocol and the URL to be used.
	 * 
	 * @param url
	 *            The URL of media asset
	 * @param method
	 *            Media delivery method
	 */
	@Deprecated
	Status dataLoadStarting(String url, DeliveryType method, long offset) {
		// Rejected unless the assetised session is active and the URL and method pass validation.
		// On rejection no playback state is touched.
		if (!stream.playback.isAssetisedSessionActive()
				|| !InputValidator.dataStarting(url, method)) {
			MonitorLog.methodErrorCall(MonitorLog.getMethodName(), "url:"
					+ url, "method:" + method);
			return Status.ERROR;
		}
		// The per-load playback state is reset: playback time and stall time go to 0, replay rate
		// to 1, and the timestamp to now.
		stream.playback.mediaUrl = url;
		stream.playback.sendPendingPvrEvent();
		stream.playback.setLastPlaybackTime(0);
		stream.playback.method = method;
		stream.errorHandler.stallTime = 0;
		stream.playback.lastReplayRate = 1;
		stream.playback.lastTime = System.currentTimeMillis();
		stream.playback.lastMediaOffsetCheckTime = 0;

		// PVR content id is forced to -1. Other media hash the reference code, or derive the id
		// from the URL when the reference code is null or empty.
		if (stream.playback.mediaType != MediaType.PVR) { // no
															// contentid
															// changes
															// for PVR
			// use the reference code as content id if it was set,
			// otherwise derive the id from the URL
			if (!TextUtils.isEmpty(stream.playback.referenceCode)) {
				long contentId = MonitorUtils
						.getFNVHashByModule(stream.playback.referenceCode);
				stream.playback.setContentId(contentId);
			} else {
				stream.playback.detectIdByUrl(url, -1);
			}
		} else {
			stream.playback.setContentId(-1);
		}

		// Payload is the delivery method value, 0, and the recording id hash (0 when no recording
		// id is set).
		long streamProtocol = method.getValue();
		EventQueue
				.getInstance()
				.add(EventsFactory.create(context, stream.configuration,
						141,
						new long[] {
								streamProtocol,
								0,
						        getRecordingIdHash() },
						stream.getRegisters(), offset));
		return Status.OK;
	}

	/**
	 * Notification is sent just prior to data retrieval of a media asset and identifies the media being loaded.
	 * 
	 * @param identifiedType
	 *            Type of the identifier
	 * @param identifier
	 *            String identifying media
	 * @param mediaType
	 * @param recordingId
	 * @param genericAttributes
	 * @param offset
	 * @return
	 */
	Status dataLoadStarting(IdentifiedType identifiedType, String identifier,
			MediaType mediaType, String recordingId,
			Map<GenericAttributeKey, String> genericAttributes,
			long offset) {
		// Validation failure returns ERROR before any field is changed.
		if (!InputValidator.dataLoadStarting(identifiedType, identifier, mediaType,
				recordingId, genericAttributes)) {
			MonitorLog.methodErrorCall(MonitorLog.getMethodName(),
					"identifiedType:" + identifiedType,
					"identifier:" + identifier,
					"mediaType:" + mediaType,
					"recordingId:" + recordingId, "offset:" + offset);
			return Status.ERROR;
		}
		stream.playback.mediaType = mediaType;
		stream.metadata.updateMetadataRequest(mediaType);

		// stream category is set on prepare() method
		stream.playback.setIdentifier(identifier, identifiedType);
		// Replaces any earlier value; a null here clears it, so later events carry hash 0.
		this.recordingId = recordingId;
		
		// Only LINEAR_CHANNEL and BROADCAST_CHANNEL emit recording events, each a pair carrying
		// the recording hash and stream handle. Other media types emit none.
		if (recordingId != null) {
			switch (mediaType) {
			case LINEAR_CHANNEL:
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										309,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										310,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				break;
				
			case BROADCAST_CHANNEL:
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										392,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										393,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				break;
			}
		}
		
		// A null map leaves the current generic attributes unchanged.
		if (genericAttributes != null) {
			stream.genericAttributesChange(genericAttributes);
		}
		// Delegates using the URL and method already stored on playback, so the session and URL
		// checks still apply. A rejection there returns ERROR after the recording events above
		// were already queued.
		return dataLoadStarting(stream.playback.mediaUrl, stream.playback.method, offset);
	}

	/**
	 * Notification is sent when UDP media underrun occurs identifying the end of asset data. NOTE: should be used for UDP delivery method only.
	 * @param method
	 *            Media delivery method argument is to support future method types.
	 */
	@Deprecated
	Status dataUnderrun(DeliveryType method, long offset) {
		// Suppressed while the playback settle timer runs; OK is returned either way.
		if (!stream.playback.playbackSettleTimerStarted) {
			MonitorLog.info(context, stream.configuration,
					"Event add: data_underrun", new String[] { "method="
							+ method });
			long methodValue;
			// A null method is reported as 0.
			if (method != null) {
				methodValue = method.getValue();
			} else { // unknown
				methodValue = 0;
			}

			EventQueue
					.getInstance()
					.add(EventsFactory.create(context, stream.configuration,
							143,
							new long[] {
									methodValue,
									0,
									getRecordingIdHash() },
							stream.getRegisters(), offset));
		}
		return Status.OK;
	}

	/**
	 * HTTP data transfers completed normally.
	 */
	Status dataLoadComplete(long offset) {
		MonitorLog.info(context, stream.configuration,
				"data_complete", new String[] { "method="
						+ stream.playback.method });

		long methodValue;

		if (stream.playback.method != null) {
			methodValue = stream.playback.method.getValue();
		} else { // unknown
			methodValue = 0;
		}
		// The channel completion events go out before the generic completion event, and both carry
		// the recording hash.
		if (recordingId != null) {
			switch (stream.playback.mediaType) {
			case LINEAR_CHANNEL:
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										311,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				break;
			case BROADCAST_CHANNEL:
				EventQueue
						.getInstance()
						.add(EventsFactory
								.create(context, stream.configuration,
										394,
										new long[] {
												MonitorUtils
														.getFNVHashByModule(recordingId),
												stream.streamHandle, 0, 0 },
										stream.getRegisters(), offset));
				break;
			}
		}

		EventQueue
				.getInstance()
				.add(EventsFactory.create(
						context,
						stream.configuration,
						142,
						new long[] { methodValue, 0,		        getRecordingIdHash() },
						stream.getRegisters(), offset));
		// Cleared only after the completion event is built, so that event still carries the hash.
		// Later events carry 0.
		recordingId = null;
		return Status.OK;
	}

	/**
	 * Generic HTTP data retrieval completed normally.
	 * 
	 * @param method
	 *            Media delivery method argument is to support future method types.
	 */
	@Deprecated
	Status dataComplete(DeliveryType method) {
		// Unlike the other events, this one is created without an offset.
		long methodValue;
		if (method != null) {
			methodValue = method.getValue();
		} else { // unknown
			methodValue = 0;
		}

		EventQueue
				.getInstance()
				.add(EventsFactory.create(
						context,
						stream.configuration,
						142,
						new long[] { methodValue, 0,		getRecordingIdHash() },
						stream.getRegisters()));
		return Status.OK;
	}

	/**
	 * Generic notification of media delivery was inhibited due to user generated closure or inability of system resources.
	 * 
	 * @param method
	 *            Media delivery method argument is to support future method types.
	 */
	@Deprecated
	Status dataOverrun(DeliveryType method, long offset) {
		long methodValue;
		if (method != null) {
			methodValue = method.getValue();
		} else { // unknown
			methodValue = 0;
		}
		EventQueue
				.getInstance()
				.add(EventsFactory.create(context, stream.configuration,
						144,
						new long[] { methodValue, 0,		        getRecordingIdHash() },
						stream.getRegisters(), offset));
		return Status.OK;
	}

	/**
	 * Identification of media server IP address and port number in the form hhh.hhh.hhh.hhh:pppppp.
	 * @param primaryServerAddress
	 *            IP address and port of server to receive data request
	 * @param redundantServerAddress
	 *            IP address and port of alternate server
	 */
	Status dataLoadServer(String primaryServerAddress,
			String redundantServerAddress, long offset) {
		// An empty or null address is sent as IP 0 and port 0.
		String primaryServerIp = "0.0.0.0";
		String primaryServerPort = "0";
		String redundantServerIp = "0.0.0.0";
		String redundantServerPort = "0";
		long primaryServerIpAsLong = 0;
		long primaryServerPortAsUnsigned = 0;
		long redundantServerIpAsLong = 0;
		long redundantServerPortAsUnsigned = 0;

		if (!TextUtils.isEmpty(primaryServerAddress)) {
			primaryServerIp = primaryServerAddress.split(":")[0];
			if (primaryServerAddress.split(":").length > 1) {
				primaryServerPort = primaryServerAddress.split(":")[1];
			}
			primaryServerIpAsLong = MonitorUtils.ipAddressToLong(primaryServerIp);
			primaryServerPortAsUnsigned = MonitorUtils.portToLong(primaryServerPort);
		}

		if (!TextUtils.isEmpty(redundantServerAddress)) {
			redundantServerIp = redundantServerAddress.split(":")[0];
			if (redundantServerAddress.split(":").length > 1) {
				redundantServerPort = redundantServerAddress.split(":")[1];
			}
			redundantServerIpAsLong = MonitorUtils.ipAddressToLong(redundantServerIp);
			redundantServerPortAsUnsigned = MonitorUtils.portToLong(redundantServerPort);
		}

		EventQueue
				.getInstance()
				.add(EventsFactory.create(
						context,
						stream.configuration,
						258,
						new long[] {
								primaryServerIpAsLong,
								primaryServerPortAsUnsigned,
								redundantServerIpAsLong,
								redundantServerPortAsUnsigned },
						stream.getRegisters(), offset));
		return Status.OK;
	}

	/**
	 * Indicates error during data loading.
	 * 
	 * @param type
	 *            Generic error category
	 * @param reason
	 *            indicating category of reported error.
	 */
	Status dataLoadError(LoadErrorType type, long reason, long offset) {
		if (!InputValidator.dataLoadError(type, reason)) {
			MonitorLog.methodErrorCall(MonitorLog.getMethodName(), "type:"
					+ type, "reason:" + reason);
			return Status.ERROR;
		}
		// The converted value is used both in the log and in the event.
		long finalReason = MonitorUtils.toUnsignedInteger(reason);

		// These five types produce the generic error event, subject to the settle timer. Overrun
		// and underrun are routed to their own handlers with the stored playback method. Any other
		// valid type returns OK with no event.
		if (type == LoadErrorType.SERVER_RESPONSE
				|| type == LoadErrorType.NO_CONNECTION
				|| type == LoadErrorType.USER_ABORT
				|| type == LoadErrorType.SYSTEM_RESOURCE
				|| type == LoadErrorType.OTHER) {
			if (!stream.playback.playbackSettleTimerStarted ) { 
				MonitorLog.info(context, stream.configuration,
						"Event add: data_load_error", new String[] {
								"type=" + type + "reason=" + finalReason });
				EventQueue
						.getInstance()
						.add(EventsFactory.create(context, stream.configuration,
								145,
								new long[] { finalReason, type.getValue(),	        getRecordingIdHash() },
								stream.getRegisters(), offset));
			}
		} else if (type == LoadErrorType.DATA_OVERRUN) {
			// The overrun path has no settle-timer check, so it is sent even while that timer
			// runs.
			dataOverrun(stream.playback.method, offset);
		} else if (type == LoadErrorType.DATA_UNDERRUN) {
			dataUnderrun(stream.playback.method, offset);
		}
		return Status.OK;
	}

	/**
	 * Indicates error during data loading including network connection failures.
	 * @param reason
	 *            Error code reporting reason for errored or inhibited data loads.
	 */
	@Deprecated
	Status dataError(int reason) {
		// The raw int reason goes out without unsigned conversion, with type slot 0 and no offset.
		if (!stream.playback.playbackSettleTimerStarted ) { 
			MonitorLog.info(context, stream.configuration,
					"Event add: data_error",
					new String[] { "reason=" + reason });
			EventQueue
					.getInstance()
					.add(EventsFactory.create(context, stream.configuration,
							145,
							new long[] { reason, 0,	        getRecordingIdHash() },
							stream.getRegisters()));
		}
		return Status.OK;
	}
	
	/**
	 * @return hash of the current recording ID, or 0 if no recording ID is set
	 */
	long getRecordingIdHash() {
		return recordingId != null ? MonitorUtils.getFNVHashByModule(recordingId) : 0;
	}

	/**
	 * Reset the variables used in this class
	 */
	void resetVariables() {
		recordingId = null;
	}
	
}
