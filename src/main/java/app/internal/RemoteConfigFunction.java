/*
 * Exposes a script object named internal.remoteConfig whose getValue method reads from the given
 * source. Calling the object itself returns undefined.
 */
package app.internal;

import script.CallEnvironment;

import java.util.List;

public final class RemoteConfigFunction extends NativeFunction
{
	public RemoteConfigFunction(RemoteConfigSource remoteConfig)
	{
		super("internal.remoteConfig");
		methods.put("getValue", new GetValueFunction(remoteConfig));
	}

	@Override
	public final Value evaluate(CallEnvironment callEnv, List<Value> args) {
		return Value.UNDEFINED;
	}
}
