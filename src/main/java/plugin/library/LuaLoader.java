package plugin.library;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.wl.sips.inapp.sdk.PaymentManager;
import com.wl.sips.inapp.sdk.exception.NetworkException;
import com.wl.sips.inapp.sdk.exception.TechnicalException;
import com.wl.sips.inapp.sdk.pojo.OrderResponse;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private static final String EVENT_NAME = "mercanetPayment";
	private int fListener;

	public LuaLoader() {
		fListener = -1;

		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Remove the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = -1;
	}

	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new InitWrapper(),
			new ShowWrapper()
		};
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}
	
	public void dispatchEvent(final String code, final String jsonResponse) {
		// on place retour dans task dispatcher corona
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(
				  new CoronaRuntimeTask() {
				    @Override
				    public void executeUsing(CoronaRuntime runtime) {
					    LuaState L = runtime.getLuaState();
					  
					    CoronaLua.newEvent(L, EVENT_NAME);
			
					    // add the name
					    L.pushString(code);
					    L.setField(-2, "code");
					    
					    // add response jsonString
					    L.pushString(jsonResponse);
					    L.setField(-2, "jsonResponse");
					    
					    // dispatch the event
					    try {
					        CoronaLua.dispatchEvent(L, fListener, 0);
					    }
					    catch (Exception ex) {
					        ex.printStackTrace();
					    }
				    }
				  });
	}

	/**
	 * Bound as the "init()" Lua function.
	 */
	public int init(LuaState L) {
		// Keep track of the Lua listener function, which is provided by Lua as the first argument to init()
		if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
			CoronaLua.deleteRef(L, fListener);
			fListener = CoronaLua.newRef(L, 1);
		}

		return 0;
	}

	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			return init(L);
		}
	}
	
	public int show(LuaState L) {	
		CoronaActivity act = CoronaEnvironment.getCoronaActivity();
		String sipsPublicKey = L.checkString(1);
		String transactionContextData = L.checkString(2);
		String orderUrl = L.checkString(3);
		String transactionContextVersion = L.checkString(4);
		String cardNumber = L.checkString(5);
		String cardCSCValue = L.checkString(6);
		String cardExpiryDate = L.checkString(7);
		
		PaymentManager paymentManager = new PaymentManager();
		try {
			Log.d("corona", "TEST SDK GO");
			OrderResponse orderResponse = paymentManager.cardOrder(act, cardNumber, cardCSCValue, cardExpiryDate, sipsPublicKey, transactionContextData, orderUrl, transactionContextVersion);
			final String jsonResponseString = orderResponse.getJsonResponseString();
			final String inAppResponseCode = orderResponse.getInAppResponseCode();
			
			// on place retour dans task dispatcher corona
			dispatchEvent(inAppResponseCode, jsonResponseString);
		
		} catch (TechnicalException e) {
			e.printStackTrace();
			Log.d("corona", "technical exception");
			
			dispatchEvent("TechnicalException", "");
			
		} catch (NetworkException e) {
			e.printStackTrace();
			Log.d("corona", "network exception");
			
			dispatchEvent("NetworkExceptionException", "");
			
		} catch (Exception e) {
			Log.d("corona", "autre exception");
			
			dispatchEvent("UnknowException", "");
		}
				
		return 0;
	}
	
	public void rendering(String response){
		Log.d("resp",response);
	}
	
	private class ShowWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(LuaState L) {
			return show(L);
		}
	}
}
