package it.dravoria.chimistachiamando.chat.other;

/**
 * Chat helpers. MessageActivity only declares a field of this type and calls nothing on it.
 */
public class Utils {
}
