package plugin.library;

import android.os.AsyncTask;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.wl.sips.inapp.sdk.PaymentManager;
import com.wl.sips.inapp.sdk.exception.NetworkException;
import com.wl.sips.inapp.sdk.exception.TechnicalException;
import com.wl.sips.inapp.sdk.pojo.OrderResponse;

/**
 * Background task that places a card order and logs the JSON response. The response is kept for
 * getResponse() and is the task's result; a failed order gives null.
 */
public class paymentTask extends AsyncTask<Object, Void, Object> {
	
	private Object[] objects;
	private Object prevContext;
	private String finalJsonResponse = "";

	@Override
	protected Object doInBackground(Object... params) {
		
		// init vars
		CoronaActivity act = null;
		String amount = null;
		String billCountry = null;
		String brandIem = null;
		String currency = null;
		String merchantId = null;
		String secretKey = null;
		String serverUrl = null;
		prevContext = null;
		
		// get params
		act = (CoronaActivity) params[0];
		amount = (String) params[1];
		billCountry = (String) params[2];
		brandIem = (String) params[3];
		currency = (String) params[4];
		merchantId = (String) params[5];
		secretKey = (String) params[6];
		serverUrl = (String) params[7];
		prevContext = params[8];
		
		Log.d("corona", "APPEL OBJET");
		
		PaymentManager mPayProgram = new PaymentManager();
		
		Log.d("corona", "AVANT REQUETE");
		
		/* TEST MERCANET SDK */
		try {

			OrderResponse orderResponse = mPayProgram.cardOrder(CoronaEnvironment.getApplicationContext(), amount, billCountry, brandIem, currency, merchantId, secretKey, serverUrl);
			setResponse(orderResponse.getJsonResponseString());
			this.onPostExecute(getResponse());
			return getResponse();
			
		} catch (TechnicalException e) {
			e.printStackTrace();
			Log.d("corona", "technical exception");
			
		} catch (NetworkException e) {
			e.printStackTrace();
			Log.d("corona", "network exception");
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("corona", "autre exception");
		}
				
		return null;
	}
	
	public void setResponse(String str) {
		finalJsonResponse = str;
	}
	
	public String getResponse() {
		return finalJsonResponse;
	}
	
	protected void onProgressUpdate() {
	}
	
	protected void onPostExecute(String arg0) {
		Log.d("corona", arg0);
	}
}
