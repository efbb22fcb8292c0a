package wa.android.common.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform's network client. It posts the request's actions to the server
 * stand-in as a Java-serialized list of maps (componentid, actiontype, servicecode, params), reads
 * back one map per action (actiontype, flag, desc, servicecode, returnvalue), fills each action's
 * resActionVO and calls the request's listener on the main thread.
 */
public class NetworkClient {
	public static final int ERROR_TRANSPORT = -1;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void request(final String url, final WARequestVO requestVO) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean answered = send(url, requestVO);
				deliver(requestVO, answered);
			}
		});
	}

	private void deliver(final WARequestVO requestVO, final boolean answered) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RequestListener listener = requestVO.getRequestListener();
				if (listener == null) {
					return;
				}
				if (answered) {
					listener.onRequested(requestVO);
				} else {
					listener.onRequestFailed(ERROR_TRANSPORT);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private boolean send(String url, WARequestVO requestVO) {
		List<WAReqActionVO> actions = new ArrayList<WAReqActionVO>();
		ArrayList<HashMap<String, Object>> wire = new ArrayList<HashMap<String, Object>>();
		for (String componentId : requestVO.components.keySet()) {
			for (WAReqActionVO action : requestVO.components.get(componentId).actionList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("componentid", componentId);
				map.put("actiontype", action.actiontype);
				map.put("servicecode", action.servicecode);
				map.put("params", action.params);
				wire.add(map);
				actions.add(action);
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
			out.writeObject(wire);
			out.close();
			ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
			List<HashMap<String, Object>> answers = (List<HashMap<String, Object>>) in.readObject();
			in.close();
			connection.disconnect();
			for (int i = 0; i < actions.size(); i++) {
				HashMap<String, Object> answer = answers.get(i);
				WAResActionVO res = new WAResActionVO();
				res.actiontype = (String) answer.get("actiontype");
				res.flag = (Integer) answer.get("flag");
				res.desc = (String) answer.get("desc");
				WAResStructVO struct = new WAResStructVO();
				struct.serviceCode = (String) answer.get("servicecode");
				Object value = answer.get("returnvalue");
				struct.returnValue.add(value == null ? new HashMap<String, Object>() : value);
				res.responseList = new ArrayList<WAResStructVO>();
				res.responseList.add(struct);
				actions.get(i).resActionVO = res;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
