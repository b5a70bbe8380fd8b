/*
 * Chains several message factories. Each query walks the array in order, and the first factory
 * that supports the class answers, so earlier factories take precedence over later ones.
 */
package app.internal;

public final class CompositeMessageFactory implements MessageFactory
{
	public MessageFactory[] factories;

	public CompositeMessageFactory(MessageFactory ... factories)
	{
        this.factories = factories;
    }

	@Override
	public boolean supports(Class<?> clazz) {
        // If the array is empty, the loop never runs and the method returns false.
        MessageFactory[] factories = this.factories;
        int i = 0;

        for (int length = factories.length; i < length; i++) {
            if (factories[i].supports(clazz)) {
                return true;
            }
        }

        return false;
    }

	@Override
	public MessageInfo messageInfoFor(Class<?> clazz){
        int i = 0;
        MessageFactory[] factories = this.factories;

        for (int length = factories.length; i < length; i++) {
            MessageFactory factory = factories[i];
            if (factory.supports(clazz)) {
                return factory.messageInfoFor(clazz);
            }
        }

        // Reached when no factory supports the class, which includes the case of an empty array.
        throw new UnsupportedOperationException("No factory is available for message type: " + clazz.getName());
    }
}
