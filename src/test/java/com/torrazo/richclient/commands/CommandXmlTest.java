/*
 * Checks the exact XML that three client-to-server commands from ClientToServerCommandFactory
 * produce, including attribute order and escaping.
 */
package com.torrazo.richclient.commands;

import static org.junit.Assert.assertEquals;

import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.EvaluateCommand;
import com.torrazo.richclient.commands.ClientToServer.EventCommand;
import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;
import com.torrazo.util.DataType;

import org.junit.Test;

/**
 * The xml the server receives for the client's commands.
 */
public class CommandXmlTest {

	@Test
	public void eventOfAServerHandler() {
		EventCommand command = ClientToServerCommandFactory.createEventCommand("T1", 1001, 2, 0);
		command.setExecutionContext("T1,4,3");

		// location="1" and immediate="1" appear although no argument carries them. The execution
		// context, set after creation, is written as execstack exactly as given.
		assertEquals("<command type=\"event\" code=\"1001\" tag=\"T1\" location=\"1\" cmpidx=\"2\" immediate=\"1\""
				+ " digits=\"0\" execstack=\"T1,4,3\"></command>", command.toXml());
	}

	@Test
	public void operationRunOnTheServer() {
		// Integer.MIN_VALUE and the null last argument add no attribute, so the output holds only
		// tag, handlerid and operidx.
		ExecOperCommand command = ClientToServerCommandFactory.createExecOperCommand("T1", "4", 7, Integer.MIN_VALUE, null);
		// Setting check-only and then clearing it leaves the XML as if it had never been set.
		command.setCheckOnly(true);
		command.setCheckOnly(false);

		assertEquals("<command type=\"execoper\" tag=\"T1\" handlerid=\"4\" operidx=\"7\"></command>", command.toXml());
	}

	@Test
	public void evaluateEscapesTheExpression() {
		EvaluateCommand command = ClientToServerCommandFactory.createEvaluateCommand("A<B & \"C\"", DataType.NUMERIC, 3, 10, null);

		// Type NUMERIC with size 10 gives exptype N10. The <, & and quote characters in the
		// expression body are written as entities.
		assertEquals("<command type=\"evaluate\" expidx=\"3\" exptype=\"N10\">A&lt;B &amp; &quot;C&quot;</command>",
				command.toXml());
	}
}
