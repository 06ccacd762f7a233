/*
 * Platform variant that negotiates ALPN through the standard SSLParameters and SSLSocket
 * application-protocol methods. The static flag is computed once at class load. A numeric Java
 * specification version of 9 or more counts as supported, and a non-numeric version falls back to
 * probing SSLSocket by reflection. configureTlsExtensions offers the protocol names before the
 * handshake, and getSelectedProtocol reads the agreed one afterwards.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.platform.Platform;

public final class AlpnSupport
extends Platform {

	public static final boolean supported;

	static {
		boolean available;
		String specVersion = System.getProperty("java.specification.version");
		// A value such as "1.8" is not an integer, so toIntOrNull gives null and the reflection
		// probe decides; "11" parses and yields true.
		Integer version = specVersion != null ? kotlin.text.StringsKt.toIntOrNull(specVersion) : null;
		if (version != null) {
			available = version >= 9;
		} else {
			available = true;
			try {
				// Throws NoSuchMethodException when the method is absent, which turns the flag
				// false.
				SSLSocket.class.getMethod("getApplicationProtocol");
			}
			catch (NoSuchMethodException e) {
				available = false;
			}
		}
		supported = available;
	}

	@Override
	public final void configureTlsExtensions(SSLSocket socket, String hostname, List protocols) {
		Intrinsics.checkNotNullParameter(protocols, "protocols");
		SSLParameters sslParameters = socket.getSSLParameters();
		List protocolNames = Platform.Companion.alpnProtocolNames(protocols);
		sslParameters.setApplicationProtocols((String[])protocolNames.toArray(new String[0]));
		// Edits to the object returned by getSSLParameters only reach the socket once it is passed
		// back through setSSLParameters.
		socket.setSSLParameters(sslParameters);
	}

	@Override
	public final String getSelectedProtocol(SSLSocket socket) {
		try {
			String protocol = socket.getApplicationProtocol();
			// Null (not yet negotiated) and an empty string (ALPN not used) are both reported as
			// null.
			if (protocol == null) return null;
			if (Intrinsics.areEqual(protocol, "")) {
				return null;
			}
			return protocol;
		}
		catch (UnsupportedOperationException e) {
			return null;
		}
	}
}
