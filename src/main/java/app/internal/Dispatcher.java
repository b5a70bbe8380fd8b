/*
 * Routes Call values to handlers keyed by operator name, falling back to a default handler, and
 * returns any other value unchanged.
 */
package app.internal;

import app.runtime.Environment;

import java.util.ArrayList;
import java.util.HashMap;

public final class Dispatcher {
  public HashMap<String, Handler> handlers;
  public DefaultHandler fallback;
  public Dispatcher(){
    handlers=new HashMap<>();
    fallback=new DefaultHandler();
    registerHandler(new EnumHandler());
    registerHandler(new ChangeTrackingHandler());
    registerHandler(new DiscreteHandler());
    registerHandler(new FunctionHandler());
    registerHandler(new IndexHandler());
    registerHandler(new HeadHandler());
    registerHandler(new ArrayOpHandler());
  }
  
  public void registerHandler(Handler h){
    for(Operator op:h.names){
      // Keys are each operator's string form; a name registered again replaces the earlier
      // handler.
      handlers.put(op.toString(), h);
    }
  }
  
  public Value process(Environment env, Value value){
    // Runs before the type test, so every call to process checks env, not only calls.
    Preconditions.checkNotNull(env);
    if(value instanceof Call){
      Call call=(Call) value;
      ArrayList<Value> args=call.arguments;
      String name=call.name;
      Handler h=handlers.containsKey(name)?handlers.get(name):fallback;
      return h.apply(name, env, args);
    }
    return value;
  }
}
