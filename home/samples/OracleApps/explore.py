# The OracleApps design tree and schemas of the stored service "vis", through AE.
# Run it from the console: PYTHON home/samples/OracleApps/explore
adapter, config = 'OracleApps', 'vis'
components = ['Services', 'Services/GeneralLedger', 'Services/GeneralLedger/GL_INTERFACE',
              'Inbound/Master Scheduling and Oracle Supply Chain Planning']
schemas = ['Services/GeneralLedger/GL_INTERFACE', 'Services/submit_request/submit_request',
           'Inbound/Master Scheduling and Oracle Supply Chain Planning/MRP_RECOMMENDATIONS']
execfile('home/samples/aewalk.py')
