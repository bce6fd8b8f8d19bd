/*
 * Shared ActiveMQ setup for topic publishers and subscribers. Subclasses call createConnection,
 * then createSession, then build their producer or consumer, and close tears down the session and
 * connection. The protected fields carry that state between calls. The settings (url, credentials,
 * transaction and acknowledgement mode) must be set before createConnection or createSession reads
 * them.
 */
package ncsa.tools.jms;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import ncsa.tools.common.Stoppable;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public abstract class JMSPubSubAgent implements Runnable, Stoppable {
    protected final static Logger logger = Logger.getLogger(JMSPubSubAgent.class);
    private final static Random generator = new Random();
    protected String url = null;
    protected boolean transactional = false;
    protected String user = ActiveMQConnection.DEFAULT_USER;
    protected String pwd = ActiveMQConnection.DEFAULT_PASSWORD;
    protected int ackMode = Session.AUTO_ACKNOWLEDGE;
    protected Connection connection;
    protected Session session;
    protected Destination destination;
	/**
	 * Set to true only by createConnection when it is given a client ID; subclasses read it to
	 * choose durable subscribers or persistent delivery.
	 */
	protected boolean durable = false;

	/**
	 * The finally block closes the connection even if closing the session throws.
	 */
	protected void close() throws JMSException {
        try {
            if (session != null)
                session.close();
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    protected void createConnection(String clientID) throws JMSException, Exception {
        ActiveMQConnectionFactory connectionFactory =
                new ActiveMQConnectionFactory(user, pwd, url);
        connection = connectionFactory.createConnection();
		// A JMS client ID must be set before the connection is used, so it comes before start, and
		// start is needed before consumers receive messages.
		if (clientID != null) {
			connection.setClientID(clientID);
			durable = true;
		}
        connection.start();
    }

    protected void createSession(String topic) throws Throwable {
        session = connection.createSession(transactional, ackMode);
        destination = session.createTopic(topic);
    }

    protected static String createClientID(){
		StringBuffer buf = new StringBuffer("activemq://");
		try {
			buf.append(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
            buf.append("localhost");
        }
		buf.append("/").append(System.getProperty("user.name"));
		synchronized (generator){
			buf.append("/").append(System.currentTimeMillis())
				.append("/").append(Math.abs(generator.nextInt()));
		}

		return buf.toString();
    }



	public int getAckMode() {
		return ackMode;
	}

	public void setAckMode(int ackMode) {
		this.ackMode = ackMode;
	}

	public boolean isDurable() {
		return durable;
	}

	public boolean isTransactional() {
		return transactional;
	}

	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	public void setConnectionUrl(String url) {
		this.url = url;
	}
}
