/*
 * Evaluates a single UDF call by name and checks that it answers with the launch arguments stored
 * on MainActivity or with the Firebase push token.
 */
package com.torrazo.richclient.exp;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrazo.richclient.env.EnvironmentData;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;

import my.application.full.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * an expression's user defined function reaches the application (MainApplication)
 */
@RunWith(RobolectricTestRunner.class)
public class UserDefinedFunctionTest {

	@Test
	public void getargsReturnsTheLaunchArguments() {
		MainActivity.intentArgs = "prg=orders&user=7";
		assertEquals("prg=orders&user=7", udf("GetArgs"));
	}

	@Test
	public void getpushidReturnsThePushRegistrationToken() {
		assertEquals(FirebaseInstanceId.getInstance().getToken(), udf("getpushid"));
	}

	private static String udf(String name) {
		ClientManager.setEnvironment(new EnvironmentData());
		// Layout is UDF, STRING, a length whose high entry at index 2 stays 0, then one char per
		// entry; unlike code() in ExpressionEvaluatorTest the name is not UTF-8 encoded, which is
		// exact for these ASCII names.
		short[] code = new short[name.length() + 4];
		code[0] = ExpressionEvaluator.UDF;
		code[1] = ExpressionEvaluator.STRING;
		code[3] = (short) name.length();
		for (int i = 0; i < name.length(); i++)
			code[i + 4] = (short) name.charAt(i);
		return ExpressionEvaluator.evaluate(code, DataType.NONE, null).getString();
	}
}
