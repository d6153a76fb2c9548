/*
 * After a monitored result set's close method runs, records its SQL, execution time and number of
 * rows retrieved into the proxy's processor. It records only when the switch properties hold
 * "ssdSwitch" as true.
 */
package com.prinevo.ydd.monitor.aspectj;

import com.prinevo.ydd.monitor.data.optrecdata.ResultSetOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.proxy.ResultSetMonitorProxy;

import java.util.Properties;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ResultSetMonitorAspectJ {
	//close resultset
	@After("execution(void com.prinevo.ydd.monitor.proxy.ResultSetMonitorProxy.close()) && target(rsmp) && within(com.prinevo.ydd.monitor.proxy.ResultSetMonitorProxy)")
	public void afterResultSetClose(ResultSetMonitorProxy rsmp){
		// As @After advice it runs whether close returns normally or throws, so the record is
		// written in both cases.
		MonitorDataProcessor mdp = rsmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean ssdSwitch = false;
			if(switchPro != null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
			}
			if(ssdSwitch){
				mdp.putOperationRecord(new ResultSetOptRecData.CloseResultSet(mdp,rsmp.getExecuteSqlTime(), rsmp.getSql(), rsmp.getRetrieveRowCount().intValue()));
			}
		}
	}
}
