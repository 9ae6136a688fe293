package com.dream.buzzme2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.ChatClient;
import unnamed.ChatScreen;

/**
 * the MIDlet: reads host and port from the JAD, shows the login form and starts the ChatClient
 */
public final class Buzzme extends MIDlet implements CommandListener {
	private static Buzzme midlet;

	/**
	 * the login form
	 */
	public static Form login;

	/**
	 * the chat screen, for the display's width
	 */
	public static ChatScreen displayInfo;

	private TextField nickname;

	private TextField password;

	private Command loginCommand;

	/**
	 * show the screen on the phone's display
	 */
	public static void show(Displayable screen) {
		Display.getDisplay(midlet).setCurrent(screen);
	}

	protected void startApp() {
		if (midlet != null) {
			return;
		}
		midlet = this;
		if (getAppProperty("host") != null) {
			ChatClient.host = getAppProperty("host");
		}
		if (getAppProperty("port") != null) {
			ChatClient.port = Integer.parseInt(getAppProperty("port"));
		}
		nickname = new TextField("Nickname", "", 32, TextField.ANY);
		password = new TextField("Password", "", 32, TextField.PASSWORD);
		loginCommand = new Command("Login", Command.OK, 1);
		login = new Form("Login");
		login.append(nickname);
		login.append(password);
		login.addCommand(loginCommand);
		login.setCommandListener(this);
		show(login);
	}

	public void commandAction(Command command, Displayable screen) {
		if (command == loginCommand) {
			// node names are kept in lower case, as ChatClient compares them
			AppConfig.nickname = nickname.getString().trim().toLowerCase();
			AppConfig.password = password.getString();
			ChatClient.getInstance().connect();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
