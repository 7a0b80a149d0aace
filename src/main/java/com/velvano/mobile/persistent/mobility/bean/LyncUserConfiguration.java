/*
 * Holds a user's call routing settings as one Routing object with string and flag properties, read
 * and written through plain accessors. getRouting never returns null and falls back to a blank
 * Routing when none has been set.
 */
package com.velvano.mobile.persistent.mobility.bean;

/**
 * Lync user configuration, holding the user's routing settings.
 */
public class LyncUserConfiguration
{
	private Routing _routing;
	
	/**
	 * The fallback is a new object on each call and is not stored, so changes made to it are lost
	 * unless it is passed back through setRouting. For example, getRouting().setMode(x) on an
	 * empty configuration leaves the next getRouting() with its mode still empty.
	 */
	public Routing getRouting()
	{
		return _routing != null ? _routing : new Routing();
	}
	
	public void setRouting(Routing routing)
	{
		_routing = routing;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing LyncUserConfiguration and
	 * must be created through one, as in config.new Routing().
	 */
	public class Routing
	{
		/**
		 * These string fields start as empty strings, so their getters return "" rather than null
		 * until set. The setters store whatever value they are given, including null.
		 */
		private String _mode = "";
		private String _fwdType = "";
		private String _fwdTarget = "";
		private String _rnaType = "";
		private String _rnaTarget = "";
		private String _rnaWait = "";
		private String _simType = "";
		private String _simTarget = "";
		private String _mobile = "";
		private String _home = "";
		private String _work = "";
		private String _other = "";
		private String _lastContact = "";
		private String _lastPhone = "";
		/**
		 * Both flags default to false until set.
		 */
		private boolean _fwdInWorkHour;
		private boolean _isVoicemailEnabled;
		/**
		 * Unlike the other strings, the two counts have no initial value and read as null until
		 * their setters are called.
		 */
		private String _delegateCount;
		private String _teamCount;
		
		public String getMode()
		{
			return _mode;
		}

		public String getFwdType()
		{
			return _fwdType;
		}

		public String getFwdTarget()
		{
			return _fwdTarget;
		}

		public String getRnaType()
		{
			return _rnaType;
		}

		public String getRnaTarget()
		{
			return _rnaTarget;
		}

		public String getRnaWait()
		{
			return _rnaWait;
		}

		public String getSimType()
		{
			return _simType;
		}

		public String getSimTarget()
		{
			return _simTarget;
		}

		public boolean getFwdInWorkHour()
		{
			return _fwdInWorkHour;
		}

		public boolean getIsVoicemailEnabled()
		{
			return _isVoicemailEnabled;
		}

		public String getDelegateCount()
		{
			return _delegateCount;
		}

		public String getTeamCount()
		{
			return _teamCount;
		}

		public void setMode(String mode)
		{
			_mode = mode;
		}

		public void setFwdType(String fwdType)
		{
			_fwdType = fwdType;
		}

		public void setFwdTarget(String fwdTarget)
		{
			_fwdTarget = fwdTarget;
		}

		public void setRnaType(String rnaType)
		{
			_rnaType = rnaType;
		}

		public void setRnaTarget(String rnaTarget)
		{
			_rnaTarget = rnaTarget;
		}

		public void setRnaWait(String rnaWait)
		{
			_rnaWait = rnaWait;
		}

		public void setSimType(String simType)
		{
			_simType = simType;
		}

		public void setSimTarget(String simTarget)
		{
			_simTarget = simTarget;
		}

		public void setFwdInWorkHour(boolean fwdInWorkHour)
		{
			_fwdInWorkHour = fwdInWorkHour;
		}

		public void setIsVoicemailEnabled(boolean isVoicemailEnabled)
		{
			_isVoicemailEnabled = isVoicemailEnabled;
		}

		public void setDelegateCount(String delegateCount)
		{
			_delegateCount = delegateCount;
		}

		public void setTeamCount(String teamCount)
		{
			_teamCount = teamCount;
		}
		
		public String getMobile()
		{
			return _mobile;
		}
		
		public String getHome()
		{
			return _home;
		}
		
		public String getWork()
		{
			return _work;
		}
		
		public String getOther()
		{
			return _other;
		}
		
		public String getLastContact()
		{
			return _lastContact;
		}
		
		public String getLastPhone()
		{
			return _lastPhone;
		}
		
		public void setMobile(String mobile)
		{
			_mobile = mobile;
		}
		
		public void setHome(String home)
		{
			_home = home;
		}
		
		public void setWork(String work)
		{
			_work = work;
		}
		
		public void setOther(String other)
		{
			_other = other;
		}
		
		public void setLastContact(String lastContact)
		{
			_lastContact = lastContact;
		}
		
		public void setLastPhone(String lastPhone)
		{
			_lastPhone = lastPhone;
		}
	}
}
