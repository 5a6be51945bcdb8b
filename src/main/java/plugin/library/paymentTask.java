/*
 * Runs a card order off the main thread through PaymentManager.cardOrder, taking its nine inputs
 * by position from the execute arguments. The JSON text is stored through setResponse, logged and
 * returned; any exception is logged and yields null.
 */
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
	
	private Object prevContext;
	private String finalJsonResponse = "";

	/**
	 * params must hold, in order, a CoronaActivity, then the card number, CSC, expiry date, public
	 * key, transaction context data, order URL and context version as Strings, and a ninth object
	 * kept in prevContext; a wrong type throws ClassCastException.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		
		// get params
		CoronaActivity act = (CoronaActivity) params[0];
		String cardNumber = (String) params[1];
		String cardCSCValue = (String) params[2];
		String cardExpiryDate = (String) params[3];
		String sipsPublicKey = (String) params[4];
		String transactionContextData = (String) params[5];
		String orderUrl = (String) params[6];
		String transactionContextVersion = (String) params[7];
		prevContext = params[8];
		
		Log.d("corona", "APPEL OBJET");
		
		PaymentManager paymentManager = new PaymentManager();
		
		Log.d("corona", "AVANT REQUETE");
		
		/* TEST MERCANET SDK */
		try {

			// The application context is passed to cardOrder, not the activity from params[0].
			OrderResponse orderResponse = paymentManager.cardOrder(CoronaEnvironment.getApplicationContext(), cardNumber, cardCSCValue, cardExpiryDate, sipsPublicKey, transactionContextData, orderUrl, transactionContextVersion);
			setResponse(orderResponse.getJsonResponseString());
			// onPostExecute(String) overloads AsyncTask's onPostExecute(Object) rather than
			// overriding it, so this direct call on the background thread is what logs the
			// response.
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
	
	protected void onPostExecute(String jsonResponse) {
		Log.d("corona", jsonResponse);
	}
}
